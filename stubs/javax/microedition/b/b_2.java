package javax.microedition.b;

import android.os.Bundle;

/**
 * Stand-in for the record that the outside service (onyx.services) gives back for a track
 * request (ServiceBinder.getTrack). Only its constructor is called; it keeps the reply's data.
 */
public class b_2 {
    final Bundle data;

    public b_2(Bundle data) {
        this.data = data;
    }
}
