/*
 * Starts navigation by handing the track's first point to the platform's position listener. It
 * needs a loaded, non-empty track and is hidden wherever the platform offers no position listener.
 */
package fendelor.trackmenu.ops;

import app.device.Platform;

import shared.onyx.track.TrackPoint;
import shared.onyx.util.MenuCommand;
import shared.onyx.service.PositionListener;

import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperation;
import fendelor.trackmenu.TrackRef;

public class NavigateTrackOperation extends TrackOperation {

	public NavigateTrackOperation() {
		super(MenuCommand.DISTANCE_START, new TrackMenuType[] {
			TrackMenuType.CurrentTrackMenu,
			TrackMenuType.CurrentRecordingTrackMenu,
		});
	}

	@Override
	public void perform(AppHost app, TrackRef ref) throws Exception {
		// Name-only refs have no track and are refused; execute's current-screen fallback always
		// supplies one.
		if (ref.getTrack() == null) throw new Exception("Not Track is opened!");
		if (ref.getTrack().getPointCount() <= 0) throw new Exception("Track is empty!");
		
		// Navigation starts at the first point of the track
		TrackPoint nav = ref.getTrack().getPoint(0);
		PositionListener l = Platform.getServices().getPositionListener();
		if (l == null) throw new Exception("Navigation wird nicht unterst\u00fctzt!");
		// The first argument is passed as null; only the new point is supplied.
		l.onPositionChange(null, nav);
	}

	@Override
	public boolean isVisible() {
		return Platform.getServices().getPositionListener() != null;
	}
}
