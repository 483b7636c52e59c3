package fendelor.navigation3;

import shared.onyx.track.ProxyPoint;
import shared.onyx.track.Track;
import fendelor.store.Task;

/**
 * Task that copies a routed part back into the track as proxy points, the undo of removing that
 * part: appended after the track's last point, or put in front when append is false.
 */
class TrackMergeTask implements Task {
    private Track target;
    private Track part;
    private boolean append;
    private boolean waypoints;

    public TrackMergeTask(Track t, Track p, boolean a, boolean w) {
        target = t; part = p; append = a; waypoints = w;
    }

    @Override
    public void run() {
        ProxyPoint.copyPoints(target, part, append, waypoints);
    }
}
