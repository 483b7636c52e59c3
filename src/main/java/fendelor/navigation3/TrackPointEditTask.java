/*
 * A task that adds a point to a track when run: appended at the end for a negative index,
 * otherwise inserted at that index.
 */
package fendelor.navigation3;

import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.store.Task;

class TrackPointEditTask implements Task {
    private Track track;
    private TrackPoint point;
    private int index;

    public TrackPointEditTask(Track t, TrackPoint p, int i) {
        track = t; point = p; index = i;
    }

    @Override
    public void run() {
        if (index < 0) {
            track.appendPoint(point);
        } else {
            track.insertPoint(point, index);
        }
    }
}
