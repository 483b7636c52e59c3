/*
 * Holds the westmost tile id of every row in one rectangle, plus its column span, filled by
 * TileScheme.fillTiles.
 */
package shared.onyx.geo;

public class TileResult
{
  public long[] tileIds;
  public int spanCount;
}
