/*
 * Holds cursor state for drawing a track: last screen position, point count, track and clip layer.
 * reset restores every instance field to its initial value, including the -999999 coordinates; the
 * static counter and clip marker are left untouched.
 */
package fendelor.navigation3;

import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.map.atlas.MapDescriptor;

public class TrackCursor {
	private int lastX = -999999;
	private int lastY = -999999;
	private int pointCount = 0;
	private Track track = null;
	private static int counter;
	private MapDescriptor clipLayer = null;
	private static final TrackPoint clipMarker = TrackPoint.ofData("#CMDClip");
	
	public TrackCursor() {
	}
	
	public void reset() {
		lastX = -999999;
		lastY = -999999;
		pointCount = 0;
		track = null;
		clipLayer = null;
	}
}
