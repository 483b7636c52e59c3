package shared.onyx.track;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.RangeIterable;

/**
 * Supplies track points for NearestTrackFinder: the full list, the points near a coordinate, and
 * the finder itself.
 */
public interface TrackProvider {

    public NearestTrackFinder getStatistics();

    public DynamicArray<TrackPoint> getPoints();

    public RangeIterable<TrackPoint> getPointsAt(Coordinate coord);
}
