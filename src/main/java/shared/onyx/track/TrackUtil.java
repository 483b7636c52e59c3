package shared.onyx.track;

import java.util.Date;

import shared.onyx.util.DateUtils;

/**
 * Helpers used by the track screens.
 */
public class TrackUtil {
    /**
     * The name a new track gets by default: today's date, for example "2024-05-01". The sync
     * action opens the track of this name.
     */
    public static String defaultName() {
        return DateUtils.formatIsoDate(new Date(), "-");
    }

    /**
     * Makes a loaded track the one the user works with: it is reopened (no longer finished), its
     * position in the track is rewound, and it is autosaved while recording only when persistent
     * is true.
     */
    public static void activate(Track track, boolean persistent) {
        track.setPersistent(persistent);
        track.reopen();
        Rewindable.rewind(track, true);
    }
}
