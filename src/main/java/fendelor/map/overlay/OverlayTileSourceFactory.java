/*
 * Turns a list of overlay file paths into one raster listener. Each path whose lowercased name
 * ends with a registered loader suffix becomes a FileOverlayTileSource, and all of them are
 * wrapped in a CompositeListener. Paths that fail are logged and skipped, so a composite is
 * returned even when none succeed.
 */
package fendelor.map.overlay;

import shared.onyx.airspace.model.CompositeListener;
import shared.onyx.airspace.model.IndexListener;
import shared.onyx.airspace.loader.LoaderRegistry;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;

public class OverlayTileSourceFactory {
   /**
    * @param paths overlay file paths
    * @return source dispatcher object
    */
   public static IndexListener createSources(String[] paths) {
      DynamicArray<IndexListener> sources = new DynamicArray<IndexListener>();
      for (String path : paths) {
         try {
            // A failing path is logged and does not stop the remaining ones.
            sources.add(createSource(path));
         } catch (Exception e) {
            Logger.logErrorWithCause("createOverlayTileSource file=\"" + path + "\"!", e);
         }
      }
      return new CompositeListener(sources);
   }

   /**
    * Create a single overlay source.
    */
   private static IndexListener createSource(String filePath) throws Exception {
      // Suffixes are matched against the lowercased path, so they must be lowercase to match.
      for (String suffix : LoaderRegistry.suffixes) {
         if (filePath.toLowerCase().endsWith(suffix)) {
            return new FileOverlayTileSource(filePath);
         }
      }

      throw new Exception("No overlay tile source created for file \"" + filePath + "\", unknown file type!");
   }
}
