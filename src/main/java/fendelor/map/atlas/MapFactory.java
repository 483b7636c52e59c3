package fendelor.map.atlas;

import shared.onyx.geo.Coordinate;
import fendelor.geo.OsmProjection;
import fendelor.geo.ReferenceSection;
import app.map3.OsmTileSource;

/**
 * Builds the map descriptor of one zoom level of a web tile map (the levels of MapAtlas2).
 */
public final class MapFactory
{
  private MapFactory()
  {
  }

  /**
   * One level of a square tile pyramid: 2^zoom tiles across and down, in the web mercator
   * projection.
   *
   * @param path     folder or package the tiles are kept in
   * @param url      template of the online tile address (placeholders @X, @Y, @Z, see
   *                 MessageTemplate)
   * @param nw       north-west corner of the map, at pixel 0,0
   * @param ne       north-east corner, at the right edge
   * @param se       south-east corner, at the bottom right
   * @param hd       tiles of twice the pixel density
   * @param name     nickname of the map
   * @param version  format version the descriptor reports
   */
  public static MapDescriptor createMap(String path, String url, int tileWidth, int tileHeight, Coordinate nw,
      Coordinate ne, Coordinate se, int zoom, boolean hd, String name, int version)
  {
    MapDescriptor map = new MapDescriptor();
    int tiles = 1 << zoom;
    map.nickname = name;
    map.formatVersion = version;
    map.width = tiles * tileWidth;
    map.height = tiles * tileHeight;
    map.sections = new ReferenceSection[] {
        new ReferenceSection(new int[] { 0, map.width, map.width }, new int[] { 0, 0, map.height },
            new Coordinate[] { nw, ne, se }) };
    map.setMapPath(path);

    MapDescriptor.MapInfo info = new MapDescriptor.MapInfo();
    info.name = name;
    info.prefix = "";
    info.path = "";
    info.tiledColumns = tiles;
    info.tiledRows = tiles;
    info.tiledWidth = tileWidth;
    info.tiledHeight = tileHeight;
    info.version = version;
    info.projection = new OsmProjection(zoom, map.sections, hd);
    // metres per pixel at the equator
    info.resolution = 40075016.686 / map.width;
    info.tileInfo = new OsmTileSource(map, url, zoom);
    map.info2 = info;
    return map;
  }
}
