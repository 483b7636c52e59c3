/*
 * Maps geographic boxes onto a grid of square tiles at ten zoom levels, each tile side twice the
 * previous. zoomLevelFor picks the smallest level whose tile side covers the box's larger extent.
 * An id is row times tiles-per-row plus column, where rows count from -90 and columns from -180.
 * The row stride is 360 divided by the tile size, for latitude too. tilesForBounds splits wrapped
 * boxes into plain rectangles and passes each through fillTiles. fillGaps completes runs of sorted
 * ids.
 */
package shared.onyx.geo;

import shared.onyx.util.DynamicArray;

public class TileScheme
{
  /**
   * Each size is twice the one before, and ZOOM_FACTORS gives the same ratios against index 0.
   */
  public static final double[] TILE_SIZES = { 0.11301208601475436, 0.22602417202950872, 0.45204834405901745, 0.9040966881180349, 1.8081933762360698, 3.6163867524721396, 7.232773504944279, 14.465547009888558, 28.931094019777117, 57.86218803955423 };
  public static final double[] ZOOM_FACTORS = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512 };
  /**
   * The same doubling sequence begins four steps finer, so FINE_TILE_SIZES[4] equals
   * TILE_SIZES[0].
   */
  public static final double[] FINE_TILE_SIZES = { 0.007063255375922148, 0.014126510751844295, 0.02825302150368859, 0.05650604300737718, 0.11301208601475436, 0.22602417202950872, 0.45204834405901745, 0.9040966881180349, 1.8081933762360698, 3.6163867524721396 };

  public static int zoomLevelFor( BoundingBox bbox )
  {
    // A null box gives level 0.
    int result = 0;
    if( bbox != null )
    {
      double ns = bbox.getNorth()-bbox.getSouth();
      // A negative extent from a wrapped box is counted the long way round by adding 360.
      if( ns < 0 )
        ns += 360;

      double ew = bbox.getEast()-bbox.getWest();
      if( ew < 0 )
        ew += 360;

      double width = Math.max( ns, ew );
      // An extent of 0.3 fails against 0.113 and 0.226, then fits 0.452, giving 2. Wider than
      // every size, the loop reaches 10, and the next line clamps it to 9.
      while( result < TILE_SIZES.length && width > TILE_SIZES[result] )
        ++ result;

      result = Math.min( result, maxZoom() );
    }

    return result;
  }

  public static long tileId( int zoomIndex, double south, double west )
  {
    double tileSize = TILE_SIZES[zoomIndex];
    // At zoom 9 the size is about 57.86, so there are 6 columns. South 0 gives row 1 and west 0
    // gives column 3, so the id is 6*1+3=9.
    long yTiles = (long)(360D/tileSize);
    long southTile = (long)((90+south)/tileSize); // nominal row
    long westTile = (long)((180+west)/tileSize); // nominal column
    return yTiles * southTile + westTile;
  }

  public static long lonTileCount(int zoomIndex)
  {
    double tileSize = TILE_SIZES[zoomIndex];
    return (long)(360D/tileSize);
  }

  public static TileResult tilesFor( int zoomIndex, double south, double north, double west, double east )
  {
    TileResult result = new TileResult();
    fillTiles(zoomIndex,south,north,west,east,result);
    return result;
  }

  // Adds the ids lying between consecutive sorted ids, unless the gap spans more than half a row.
  public static DynamicArray<Long> fillGaps( DynamicArray<Long> sorted, int zoomIndex, DynamicArray<Long> out )
  {
    // Passing out reuses that array; it is cleared first. Only the inserted ids are returned, not
    // the input ids.
    DynamicArray<Long> result = (out==null)
      ? new DynamicArray<Long>()
      : out;

    result.clear();

    long lonTileCount = lonTileCount(zoomIndex);
    long expectedNext=0;
    // Sorts the caller's array in place.
    sorted.sortIgnoreCase();

    for( Long longBox : sorted )
    {
      long boxId = longBox.longValue();
      long gap = boxId-expectedNext;

      // With 6 tiles per row, the ids 5 and 8 leave gap 3, which is at most 3, so 6 and 7 are
      // added. Duplicate ids give gap 0 and add nothing.
      if( (expectedNext!=0) && (gap<=lonTileCount/2) )
      {
        for( long i=1; i<gap; ++i )
        {
          result.add( expectedNext + i );
        }
      }

      expectedNext = boxId;
    }

    return result;
  }

  public static void fillTiles( int zoomIndex, double south, double north, double west, double east, TileResult result )
  {
    double tileSize = TILE_SIZES[zoomIndex];
    // Needs south<=north, or the array size goes negative; tilesForBounds ensures this by
    // splitting.
    long yTiles = (long)(360D/tileSize);
    double northRem = north+90;
    long southTile = (long)((south+90)/tileSize); // nominal row
    long northTile = (long)(northRem/tileSize); // nominal row
    // Columns spanned beyond the first. At zoom 9, west 0 and east 100 give columns 3 and 4, so
    // the span is 1.
    int xTileCount = (int)((long)((east+180)/tileSize)-(long)((west+180)/tileSize));
    long[] tileIds = new long[(int)(northTile-southTile)+1];

    int index=0;
    for( long i = southTile; i <= northTile; ++i, ++index )
    {
      // Every row gets only its west column. Readers add up to spanCount further columns
      // themselves.
      tileIds[index] = yTiles*i + (long)((west+180)/tileSize);
    }

    result.spanCount = xTileCount;
    result.tileIds = tileIds;
  }

  public static DynamicArray<TileResult> tilesForBox(int zoomIndex, BoundingBox bbox)
  {
    return tilesForBounds(zoomIndex, bbox.getSouth(), bbox.getNorth(), bbox.getWest(), bbox.getEast());
  }

  public static DynamicArray<TileResult> tilesForBounds( int zoomIndex, double south, double north, double west, double east )
  {
    DynamicArray<TileResult> result = new DynamicArray<TileResult>();

    // A box with south above north becomes one band from -90 to north and one from south to 90.
    // Each band is split again when west is also greater than east, giving up to four results.
    if( south > north) // we crossed the pole
    {
      if( west > east)
      {
        result.append( tilesFor( zoomIndex, -90, north, -180, east ) );
        result.append( tilesFor( zoomIndex, -90, north, west, 180 ) );
        result.append( tilesFor( zoomIndex, south, 90, -180, east ) );
        result.append( tilesFor( zoomIndex, south, 90, west, 180 ) );
      } else
      {
        result.append( tilesFor( zoomIndex, -90, north, west, east ) );
        result.append( tilesFor( zoomIndex, south, 90, west, east ) );
      }

    }
    else if( west > east) // crossed the 180 line
    {
      // West 170, east -170 becomes the rectangles -180..-170 and 170..180.
      result.append(tilesFor(zoomIndex,south, north, -180, east));
      result.append( tilesFor( zoomIndex, south, north, west, 180 ) );

    }
    else
    {
      result.append( tilesFor( zoomIndex, south, north, west, east ) );
    }

    return result;
  }

  public static int maxZoom()
  {
    return TILE_SIZES.length-1;
  }
}
