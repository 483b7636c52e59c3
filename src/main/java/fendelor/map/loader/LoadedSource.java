package fendelor.map.loader;

import shared.onyx.util.DynamicArray;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;

/**
 * What one map file gave: an atlas, the single maps, or both (each may be null).
 */
public class LoadedSource
{
  private final MapAtlas atlas;
  private final DynamicArray<MapDescriptor> tiles;

  public LoadedSource(MapAtlas atlas, DynamicArray<MapDescriptor> tiles)
  {
    this.atlas = atlas;
    this.tiles = tiles;
  }

  public MapAtlas getAtlas()
  {
    return atlas;
  }

  public DynamicArray<MapDescriptor> getTiles()
  {
    return tiles;
  }
}
