package shared.onyx.ab.cache;

import java.util.Hashtable;

import shared.onyx.geo.TileResult;
import shared.onyx.geometry.Point;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Range;

/**
 * Spatial index over a track. Every grid cell the track passes through is mapped to a segment that holds
 * the ranges of track point indices lying in (or crossing) that cell.
 */
public final class SegmentIndex
{
    /**
     * Keyed by grid cell id. A cell gets an entry only once a track point or an interpolated
     * sample falls into it.
     */
    private Hashtable<Long,Segment> segments = new Hashtable<Long, Segment>();
    /**
     * Cells are 0.01 degrees on a 360-degree width, so each grid row holds 36000 cells.
     */
    private GridIndex grid = new GridIndex( 0.01, 360 );
    
    public SegmentIndex( DynamicArray<TrackPoint> track ) {
        buildIndex(track);
    }
    
    /**
     * Collects the index ranges of the 3x3 cells around the given position. If the position's own cell
     * holds no segment, the search is centered on the closest occupied cell instead.
     * @param y latitude
     * @param x longitude
     * @param result receives the ranges; a new array is created if null
     * @return the merged ranges
     */
    public DynamicArray<Range> findNearby( double y, double x, DynamicArray<Range> result )
    {
        Point testPosition = new Point( x, y );
        long cellId = grid.cellOf( testPosition );
        TileResult spanTester = null;
        if( segments.get( cellId ) != null ) {
            spanTester = grid.cellRange( 3, cellId );
        }
        else {
            // no direct hit: search the closest occupied cell
            long closestCell = Long.MAX_VALUE;
            // If the index is empty, closestId stays -1 and the 3x3 block around it finds no
            // segment. The result then holds only what the caller passed in.
            long closestId   = -1;
            for( Segment seg : segments.values() ) {
                long distance = grid.cellDistance( cellId, seg.getSegmentId() );
                // Distances are squared cell offsets. The strict < keeps the first of equally
                // close cells in hash iteration order.
                if( distance < closestCell ) {
                    closestId   = seg.getSegmentId();
                    closestCell = distance;
                }
            }
            spanTester = grid.cellRange( 3, closestId );
        }
        if( result == null ) {
            result = new DynamicArray<Range>();
        }
        // Each entry is the first cell of one row, and r walks the 3 cells of that row.
        for( long spanStartId : spanTester.tileIds ) {
            for( long r=0; r<spanTester.spanCount; r++ ) {
                Segment seg = segments.get( spanStartId+r );
                if( seg != null ) {
                    result.addAll( seg.getPieces() );
                }
            }
        }
        // Ranges from neighbouring cells can overlap. Any ranges the caller already put into
        // result are merged along with them.
        return Range.mergeAll( result );
    }
    
    private void buildIndex(DynamicArray<TrackPoint> track)
    {
        Hashtable<Long,Segment> segmentMap = this.segments;
        
        int trackSize = track.size();
        long lastCellId=-1;
        double lastlat=0;
        double lastlon=0;
        // The two Point objects are reused for every lookup instead of allocating one per track
        // point.
        Point p = new Point();
        Point q = new Point();
        for( int i=0; i<trackSize; i++ ) {
            TrackPoint tp = track.get(i);
            double lat = tp.getLatitude();
            double lon = tp.getLongitude();
            p.x = lon;
            p.y = lat;
            long cellId = grid.cellOf( p ); 
            double cellSize = grid.getCellSize();
            addToSegment( segmentMap, cellId, i ); // the point's own cell
            // Only a change of cell triggers interpolation. Consecutive points in the same cell
            // add nothing beyond their own index.
            if( cellId != lastCellId ) {
                if( i>0 ) {
                    // nearby cells setzen
                    double du = lat-lastlat;
                    double dv = lon-lastlon;
                    // The distance is in raw degrees, mixing latitude and longitude without
                    // scaling.
                    double span = Math.sqrt( du*du +dv*dv );
                    if( span>cellSize ) {
                        double yd  = du/span;
                        double xd  = dv/span;
                        // Samples every cellSize along the straight line from the previous point
                        // and stops one cell short of the end. This way cells crossed by a long
                        // jump also refer to index i. Example: a span of 0.035 is sampled at 0.01
                        // and 0.02.
                        for( double s=cellSize; s<span-cellSize; s+=cellSize ) {
                            q.x = lastlon + xd*s;
                            q.y = lastlat + yd*s;
                            long nextCellId = grid.cellOf( q );
                            if( nextCellId != cellId ) {
                                addToSegment( segmentMap, nextCellId, i );
                            }
                            cellId = nextCellId;
                        }
                    }
                }
                lastCellId = cellId;
            }
            lastlat = lat;
            lastlon = lon;
        }
    }
    
    private static void addToSegment( Hashtable<Long,Segment> segmentMap, long cellId, int trackIndex ) {
        Segment segment = segmentMap.get( cellId );
        if( segment == null ) {
            segment = new Segment( cellId );
            segmentMap.put( cellId, segment );
        }
        segment.addIndex( trackIndex );
    }
}
