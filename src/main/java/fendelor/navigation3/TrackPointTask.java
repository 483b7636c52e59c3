/*
 * A task that, when run, removes the point given at construction from the track given with it.
 */
package fendelor.navigation3;

import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.store.Task;

class TrackPointTask implements Task {
    private Track track;
    private TrackPoint point;

    public TrackPointTask(Track t, TrackPoint p) {
        track = t; point = p;
    }

    @Override
    public void run() {
        track.removePoint(point);
    }
}
