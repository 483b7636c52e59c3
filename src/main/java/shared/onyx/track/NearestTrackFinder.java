/*
 * Finds where a coordinate lies relative to a track's points and keeps one result per Sequence,
 * reusing it while the coordinate stays the same. TrendUtils is given the previously cached result
 * for that sequence, and findNearest wraps the computation so that a failure is logged and yields
 * null.
 */
package shared.onyx.track;

import shared.onyx.geo.Coordinate;
import shared.onyx.logging.Log2;
import shared.onyx.trend.Direction;
import shared.onyx.trend.Extrema;
import shared.onyx.trend.TrendUtils;
import shared.onyx.util.RangeIterable;

public class NearestTrackFinder {

    private TrackProvider provider;

    //stores the nearest track positions for the two sequences
    private Extrema[] nearestCache;

    /**
     * One cache slot per Sequence instance, indexed by getIndex, so the array is sized by
     * Sequence.getCount.
     */
    NearestTrackFinder(TrackProvider t){
        this.provider = t;
        nearestCache = new Extrema[Sequence.getCount()];
    }

    private Extrema computeNearest(final Coordinate baseCoord, final Sequence sequence){
        // Recomputes only when the slot is empty or the coordinate differs from the cached
        // result's position; otherwise the cached object itself is returned.
        if (nearestCache[sequence.getIndex()] == null
                || baseCoord.differsFrom(nearestCache[sequence.getIndex()].getPosition()) ){
            Extrema previous = null;
            RangeIterable<TrackPoint> points = provider.getPointsAt(baseCoord);

            if (nearestCache[sequence.getIndex()] != null){
                previous = nearestCache[sequence.getIndex()];
            }

            Extrema i = TrendUtils.calculateWithPrevious(baseCoord, points, previous);


            // If the previous result was significant and the new one is not,
            // link upper and lower extrema along the direction of the upper one

            if (previous != null){
                if (i != null) {
                    // Both extrema collapse onto one: onto the upper one if its direction is
                    // increasing, otherwise onto the lower one.
                    if (previous.isSignificant() && !i.isSignificant()) {
                        if (i.getUpper().getDirection() == Direction.INCREASING){
                            i.getLower().copyFrom(i.getUpper());
                        } else {
                            i.getUpper().copyFrom(i.getLower());
                        }
                    }
                }
            }

            // A null result is stored too, so the next call recomputes without a previous value.
            nearestCache[sequence.getIndex()] = i;
        }

        return nearestCache[sequence.getIndex()];
    }


    /**
     * If the computation throws, the slot keeps whatever it held before.
     */
    public Extrema findNearest(final Coordinate baseCoord, final Sequence sequence){
        try
        {
            return computeNearest(baseCoord,sequence);
        } catch (Exception ex)
        {
            Log2.error("calcCurrentNearestTrackPosition '" + ex.getMessage() + "'",ex);
            return null;
        }
    }


}
