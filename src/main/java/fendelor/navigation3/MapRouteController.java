package fendelor.navigation3;

import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.apps.common.AppContext;
import app.map3.MapListener;

/**
 * The route editor of the main menu (EDIT_TRACK): the map hands it the points tapped on it
 * (MapListener.getItems), and each change, or the detach on finishing, goes back to the map's
 * track layer. Its details panel (EditTrackForm) shows while it edits and goes on finishing.
 */
public class MapRouteController extends RouteController {

	public MapRouteController(Track aTrack) {
		super(aTrack);
		toggleDetails(true);
	}

	@Override
	public void handlePoint(TrackPoint aPoint, boolean aDetach) {
		((MapListener) AppContext.getApp().getMapController()).onLayerChanged(aPoint, aDetach);
		if (aDetach)
			toggleDetails(false);
	}
}
