package fendelor.navigation3;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.Track;
import fendelor.apps.common.AppContext;
import app.map3.LocationHolder;
import app.map3.MapView;
import fendelor.map.atlas.MapDescriptor2;

/**
 * The track chooser of the main menu (TRACK_ITEM): an opened track is shown on the map chosen for
 * it; the map offered first is the one shown. No command requests import, sync or auto naming,
 * so execute and openNamed do nothing.
 */
public class MapTrackDialog extends TrackManagementDialog {

	public MapTrackDialog() {
		super(null, AppContext.getApp());
	}

	@Override
	public void execute() {
	}

	@Override
	public void openNamed(String filename) {
	}

	@Override
	public void onTrackLoaded(Track track) {
		AppContext.getApp().getScreenController().showScreen(track, false);
	}

	@Override
	public boolean handleResult(MapDescriptor2 descriptor, Coordinate point) {
		return AppContext.getApp().loadMapFrom(descriptor, LocationHolder.of(point), MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
	}

	@Override
	public MapDescriptor2 currentTrack() {
		return ((MapView) AppContext.getApp().getMapController()).getCenter();
	}
}
