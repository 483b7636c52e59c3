package shared.onyx.ab.cache;

import shared.onyx.geo.TileResult;
import shared.onyx.geometry.Point;

/**
 * Bietet zu einer Zelle in einem nXn - Grid die nächstgelegenen Zellen an. Die Grid-Zellen ermöglichen einen Spatial-Zugriff.
 */
final class GridIndex  {

    /**
     * Die Ausdehnung des Grids in Grad.
     */
    private double worldWidth;
    
    /**
     * Die Größe einer Grid-Zelle in Grad.
     */
    private double cellSize;
    
    public GridIndex( double cellSize, double worldWidth )
    {
        this.worldWidth = worldWidth;
        this.cellSize = cellSize;
    }
    
    public double getCellSize() { 
        return this.cellSize;
    }
    
    public long cellOf( Point p ) {
        // Row is (long)(y/cellSize) and column is (long)(x/cellSize). The id is row*36000 + column
        // with the default grid. The casts truncate toward zero.
        return ( (long)(this.worldWidth/this.cellSize))*((long)(p.y/this.cellSize)) + ((long)(p.x/this.cellSize));
    }
    
    public long cellDistance( long cellId1, long cellId2 ) {
        // Splits an id back into column (remainder within half a span around zero) and row
        // (quotient), so negative rows and columns are recovered. Example: id 72003 gives
        // column 3, row 2.
        long span = (long)(this.worldWidth/this.cellSize); 
        long x1 = columnOf( cellId1, span );
        long y1 = ( cellId1 - x1 ) / span;
        
        long x2 = columnOf( cellId2, span );
        long y2 = ( cellId2 - x2 ) / span;
        
        long xx = x1 - x2;
        long yy = y1 - y2;
        // Squared distance without a square root, usable for comparing distances only.
        return xx*xx + yy*yy;
    }
    
    private static long columnOf( long cellId, long span ) {
        long half = span / 2;
        long x = ( cellId + half ) % span;
        if( x < 0 ) {
            x += span;
        }
        return x - half;
    }
    
    /**
     * samples a nXn region around the given cell.
     * even sized grids are refused because they wont have a center.
     * @param n odd-sized square
     * @param cellId the center of the square
     * @return the first cell id of each of the n rows; each row spans n cells.
     */
    public TileResult cellRange( int n, long cellId )
    {
        if( n%2!=1 ) {
            throw new IllegalArgumentException( "n must be an odd number (n%2==1). n="+n );
        }
        
        int e = (n - 1)/2;
        long spanner = (long)(this.worldWidth/this.cellSize);
        // Top-left cell of the square. For n=3 and id 72003, firstCell is 36002 and the rows start
        // at 36002, 72002 and 108002.
        long firstCell = cellId - e*spanner - e;
        long span[] = new long[n];
        for( int i=0; i<n; i++ ) {
            span[i] = spanner*i + firstCell; 
        }
        TileResult result = new TileResult();
        result.tileIds   = span;
        result.spanCount = n;
        return result; 
    }
}
