package fendelor.map.loader;

import shared.onyx.file.FileTask;
import shared.onyx.util.DynamicArray;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapAtlas2;
import fendelor.map.atlas.MapDescriptor;
import app.map3.MapItem;

/**
 * A ".pk2" package. It holds either "properties.mf" (an open atlas, see MapAtlas2) or, laid out
 * like a map folder, "atlas.mf" with each referenced map at "name/map.mf". The maps of a package
 * get names qualified by their atlas, so equal map names of two packages do not meet.
 */
public class Pk2SourceType extends SourceType
{
  @Override
  public boolean accepts(String url)
  {
    return nameOf(url).endsWith(".pk2");
  }

  @Override
  public LoadedSource load(String url) throws Exception
  {
    String properties = FileTask.joinPath(url, "properties.mf");
    if (FileTask.exists(properties)) {
      return new LoadedSource(MapAtlas2.fromFile(properties), null);
    }

    MapAtlas atlas = new MapAtlas(FileTask.joinPath(url, "atlas.mf"));
    DynamicArray<MapDescriptor> tiles = new DynamicArray<MapDescriptor>();
    MapItem[] references = atlas.getMapReferences();
    for (int k = 0; k < references.length; k++) {
      String mapFile = FileTask.joinPath(FileTask.joinPath(url, references[k].name), "map.mf");
      MapDescriptor map = new MapDescriptor(mapFile, false, atlas);
      map.nickname = qualifyName(atlas, map.nickname);
      references[k].name = map.nickname;
      tiles.add(map);
    }
    return new LoadedSource(atlas, tiles);
  }

  /**
   * The map name prefixed with the atlas nickname ("Atlas/map"); a name that already has the
   * prefix is kept.
   */
  public static String qualifyName(MapAtlas atlas, String nickname)
  {
    if (atlas == null || atlas.nickname == null || nickname == null) {
      return nickname;
    }
    String prefix = atlas.nickname + "/";
    return nickname.startsWith(prefix) ? nickname : prefix + nickname;
  }
}
