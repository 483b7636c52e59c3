package shared.onyx.track;

import shared.onyx.airspace.AirspaceShape;

/**
 * Puts track points onto the screen of a map.
 */
public class TrackGeometry {
    /**
     * Stores the pixel position of the point on the given map (its projection) as the point's
     * screen position. Without a map the point keeps its old screen position.
     *
     * @param buffer an int[2] reused for the pixel lookup
     */
    public static void fillScreenPosition(TrackPoint point, AirspaceShape map, int[] buffer) {
        if (point == null || map == null) {
            return;
        }
        int[] pixel = map.pixelsFor(point, buffer);
        point.setScreenPosition(pixel[0], pixel[1]);
    }
}
