package shared.onyx.airspace.loader;

import shared.onyx.file.FileTask;
import shared.onyx.geo.Projection;
import shared.onyx.style.StyleSheet;
import shared.onyx.style.StyleSource;

/**
 * Which overlay files the app can show. Raster overlays (the suffixes below) are drawn as map
 * tiles; vector overlays are read into features by load: TOP50 overlays (.ovl) by OverlayLoader,
 * shapefiles (.shp) by ShapefileLoader and OpenAir airspace files (.openair) by OpenAirLoader.
 */
public class LoaderRegistry
  {
   /**
    * Suffixes of raster overlays, matched case-sensitively against the end of a path.
    */
   public static String[] suffixes = { ".pk", ".pk2", ".mbtiles" };

   /**
    * Suffixes of the vector overlays load reads.
    */
   public static String[] vectorSuffixes = { ".ovl", ".shp", ".openair" };

   /**
    * True for a file name with a raster or vector overlay suffix, compared without case.
    */
   public static boolean isSupported(String name)
     {
      if (name == null) return(false);
      String lower = name.toLowerCase();
      for (String suffix : suffixes) if (lower.endsWith(suffix)) return(true);
      for (String suffix : vectorSuffixes) if (lower.endsWith(suffix)) return(true);
      return(false);
     }

   /**
    * Opens a reader for the vector overlay at path, or returns null when its suffix is not one
    * of vectorSuffixes. Styles come from "&lt;name&gt;.style.mf" next to the file, else from
    * "global.style.mf" in its folder, else from the built-in defaults; readOnlyStyles stops a
    * style file from adjusting widths and alpha.
    */
   public static AirspaceSource load(String path,Projection transform,boolean readOnlyStyles) throws Exception
     {
      String lower = path.toLowerCase();
      if (lower.endsWith(".ovl")) return(new OverlayLoader(loadStyles(path,readOnlyStyles),path,transform));
      if (lower.endsWith(".shp")) return(new ShapefileLoader(loadStyles(path,readOnlyStyles),path,transform));
      if (lower.endsWith(".openair")) return(new OpenAirLoader(loadStyles(path,readOnlyStyles),path,transform));
      return(null);
     }

   private static StyleSource loadStyles(String path,boolean readOnly) throws Exception
     {
      String styleFile = FileTask.removeExtension(path) + ".style.mf";
      if (!FileTask.existsNonNull(styleFile))
        {
         styleFile = FileTask.joinPath(FileTask.getParentPath(path),"global.style.mf");
        }
      if (FileTask.existsNonNull(styleFile)) return(new StyleSheet(styleFile,readOnly));
      return(new StyleSheet());
     }
  }
