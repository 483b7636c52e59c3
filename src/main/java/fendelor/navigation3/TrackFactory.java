/*
 * Creates the automatic track from the stored properties. It returns null when either property is
 * 0 or reading them throws. Otherwise the track is not persistent and is capped at the configured
 * length when that is at least 1.
 */
package fendelor.navigation3;

import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import fendelor.store.PropertyManager;

public class TrackFactory {
	public static Track createTrack() {
		try {
			PropertyManager myProps = PropertyManager.getInstance();
			int myMinLength = myProps.getInt("auto track length");
			int myMode = myProps.getInt("auto track mode");
			if (myMinLength == 0 || myMode == 0) {
				return null;
			}
			Track myTrack = new Track(ExportOptionsFactory.getInstance().createOptions(true, false), (String) null);
			myTrack.setPersistent(false);
			if (myMinLength >= 1) {
				myTrack.setMaxPointCount(myMinLength);
			}
			return myTrack;
		} catch (Exception ex) {
			return null;
		}
	}
}
