/*
 * A task that, when run, calls ProxyPoint.removeFromTrack with the source and target tracks given
 * at construction.
 */
package fendelor.navigation3;

import shared.onyx.track.ProxyPoint;
import shared.onyx.track.Track;
import fendelor.store.Task;

class CopyTrackTask implements Task {
    private Track source;
    private Track target;

    public CopyTrackTask(Track s, Track t) {
        source = s; target = t;
    }

    @Override
    public void run() {
        ProxyPoint.removeFromTrack(source, target);
    }
}
