package fendelor.map.loader;

import java.io.ByteArrayInputStream;

import shared.onyx.file.FileTask;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.PropertyMap;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapAtlas2;
import fendelor.map.atlas.MapAtlasReader;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.atlas.MapFactory;
import javax.microedition.io.file.UriUtil;
import shared.onyx.geo.Coordinate;

/**
 * A kind of map file found in the map folders and how it is loaded. forPath picks the kind from
 * the file name: "atlas.mf" and "map.mf" descriptors, ".apemap" online maps, ".pk2" packages and
 * ".mbtiles" databases, ".map" vector map files; other files are no maps.
 */
public abstract class SourceType
{
  private static final SourceType[] TYPES = {
      new DescriptorSourceType(), new ApemapSourceType(), new Pk2SourceType(), new MbtilesSourceType(),
      new VectorMapSourceType() };

  public abstract boolean accepts(String url);

  public abstract LoadedSource load(String url) throws Exception;

  /**
   * @return the kind that loads the file, or null for a file that is no map
   */
  public static SourceType forPath(String url)
  {
    if (url == null) {
      return null;
    }
    for (int k = 0; k < TYPES.length; k++) {
      if (TYPES[k].accepts(url)) {
        return TYPES[k];
      }
    }
    return null;
  }

  static String nameOf(String url)
  {
    return FileTask.getFileName(url).toLowerCase();
  }

  /** An atlas.mf (MapAtlas, or MapAtlas2 for an open atlas) or a map.mf (MapDescriptor). */
  static class DescriptorSourceType extends SourceType
  {
    @Override
    public boolean accepts(String url)
    {
      String name = nameOf(url);
      return name.equals("atlas.mf") || name.equals("map.mf");
    }

    @Override
    public LoadedSource load(String url) throws Exception
    {
      if (nameOf(url).equals("map.mf")) {
        DynamicArray<MapDescriptor> tiles = new DynamicArray<MapDescriptor>();
        tiles.add(new MapDescriptor(url, false, null));
        return new LoadedSource(null, tiles);
      }
      byte[] data = FileTask.readAllBytes(url);
      PropertyMap properties = new PropertyMap().load(new ByteArrayInputStream(data));
      return new LoadedSource(MapAtlas2.isAtlasOpen(properties) ? MapAtlasReader.read(data, -1) : new MapAtlas(url), null);
    }
  }

  /** An SQLite tile database opened as an atlas. */
  static class MbtilesSourceType extends SourceType
  {
    @Override
    public boolean accepts(String url)
    {
      return nameOf(url).endsWith(".mbtiles");
    }

    @Override
    public LoadedSource load(String url) throws Exception
    {
      return new LoadedSource(MapAtlas2.fromDatabase(url), null);
    }
  }

  /**
   * A vector map file (".map", imported with an atlas.mf naming it by its base name): a map over
   * the area its header gives.
   */
  static class VectorMapSourceType extends SourceType
  {
    @Override
    public boolean accepts(String url)
    {
      return nameOf(url).endsWith(".map");
    }

    @Override
    public LoadedSource load(String url) throws Exception
    {
      org.oscim.h.a.a.e file = new org.oscim.h.a.a.e();
      if (!file.b(UriUtil.toAbsolutePath(url)) || org.oscim.h.d.a_2.a != file.b()) {
        throw new Exception("No map file '" + url + "'");
      }
      org.oscim.c.a_2 area = file.d().a;
      file.c();
      DynamicArray<MapDescriptor> tiles = new DynamicArray<MapDescriptor>();
      tiles.add(MapFactory.createMap(url, "", 256, 256, new Coordinate(area.maxLatitude, area.minLongitude, 0f),
          new Coordinate(area.maxLatitude, area.maxLongitude, 0f), new Coordinate(area.minLatitude, area.maxLongitude, 0f),
          0, false, FileTask.removeExtension(FileTask.getFileName(url)), 5));
      return new LoadedSource(null, tiles);
    }
  }
}
