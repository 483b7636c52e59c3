package shared.onyx.ab.cache;

import shared.onyx.util.DynamicArray;
import shared.onyx.util.Range;

/**
 * Hält die Index-Ranges einer Grid-Zelle. Ein Index, der sich an keine vorhandene Range anfügen lässt,
 * wird in einer neuen Range untergebracht.
 */
final class Segment
{
    private DynamicArray<Range> pieces = new DynamicArray<Range>(2);
    /**
     * Position in pieces of the range that last accepted an index; the search starts there.
     */
    private int  lastIndex = 0;
    private long segmentId;

    /**
     * @param segmentId the grid cell this segment belongs to
     */
    public Segment( long segmentId ) {
        this.segmentId = segmentId;
    }
    
    public void addIndex( int offset ) {
        int pieceCount = pieces.size();
        for( int i=0; i<pieceCount; i++ ) {
            // Starts at lastIndex and wraps around, so runs of consecutive indices usually succeed
            // on the first try. With no pieces yet the loop body never runs, so the modulo never
            // sees zero.
            int idx = (lastIndex + i)%pieceCount;
            Range piece = pieces.get( idx );
            if( piece.extend(offset) ) {
                lastIndex = idx;
                return;
            }
        }
        pieces.add( new Range( offset ) );
    }

    public long getSegmentId() {
        return segmentId;
    }
    
    public DynamicArray<Range> getPieces() { 
        return pieces;
    }
    

    @Override
    public String toString() 
    {
        StringBuilder sb = new StringBuilder();
        for( Range r : pieces ) {
            if( sb.length()>0 ) {
                sb.append(" ");
            }
            sb.append( r );
        }
        return "Seg("+segmentId+") "+sb ;
    }
}
