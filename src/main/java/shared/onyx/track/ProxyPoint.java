/*
 * Copies the points of one track into another as ProxyPoint objects that remember their source
 * track, so removeFromTrack can later take exactly those copies out of the destination's points
 * and break points. Each copy is built from the original point and shares its PointData object.
 * copyPoints then gives every copy one timestamp taken from the destination.
 */
package shared.onyx.track;

import shared.onyx.util.DynamicArray;

public class ProxyPoint extends shared.onyx.track.TrackPoint {
    public Track track;

    public ProxyPoint(Track track, TrackPoint other) {
        // With no command, the super call leaves data null and keeps other's time; data is then
        // set to the very same PointData object as the original.
        super(other, null, null);
        this.data = other.data;
        this.track = track;
    }

    public static void copyPoints(Track dst, Track src, boolean append, boolean waypoints) {
        int n = src.getPointCount();
        int nn = dst.getPointCount();
        // Appending uses the time of the destination's last point and prepending uses its first
        // point; an empty destination uses the current time in seconds.
        long time = nn > 0 ? dst.getPoint(append ? dst.getPointCount() - 1 : 0).time :
                System.currentTimeMillis() / 1000;

        for (int i = 0; i < n; i++) {
            ProxyPoint p = new ProxyPoint(src, src.getPoint(i));
            p.time = time;
            if (append) {
                dst.appendPoint(p);
            } else {
                dst.insertPoint(p, 0);
            }
        }

        if (waypoints) {
            for (int i = 0, count = src.getWaypointCount(); i < count; i++) {
                ProxyPoint p = new ProxyPoint(src, src.getWaypoint(i));
                dst.state.breakPoints.add(p);
            }
        }
    }

    /**
     * Removes only the last run of consecutive proxies from src. For [A, P1, P2, B] with P1 and P2
     * from src, end becomes 2 and start 1, so two points go; any earlier runs stay.
     */
    private static int removeSegmentPoints(DynamicArray<TrackPoint> points, Track src) {
        int range = points.size();
        if (range == 0) {
            return 0;
        }
        int start = 0;
        int end = -1;
        for (int i = range - 1; i >= 0; i--) {
            TrackPoint point = points.get(i);
            if (point instanceof ProxyPoint && ((ProxyPoint) point).track == src) {
                if (end < 0) {
                    end = i;
                }
            } else if (end >= 0) { // done with trailing segment
                start = i + 1;
                break;
            }
        }
        if (end >= 0) {
            range = end - start + 1;
            points.removeRange(start, range);
            return range;
        }
        return 0;
    }

    public static int removeFromTrack(Track dst, Track src) {
        // When the track has no points, the break points are not searched either.
        if (dst.state.points.size() == 0) {
            return 0; // not touched
        }
        return removeSegmentPoints(dst.state.points, src) + removeSegmentPoints(dst.state.breakPoints, src);
    }

    // constant hash; equality stays identity-based
    @Override
    public int hashCode() {
        return 0;
    }
}
