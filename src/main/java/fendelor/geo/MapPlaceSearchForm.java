package fendelor.geo;

import shared.onyx.geo.Coordinate;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Variant;
import app.map3.LocationHolder;
import app.map3.MapView;
import fendelor.map.atlas.MapDescriptor2;

/**
 * The place search of the main menu (SEARCH_LOCAL): a chosen place opens on the map chosen for
 * it, marked there; the map offered first is the one shown.
 */
public class MapPlaceSearchForm extends PlaceSearchForm {

	@Override
	public boolean showPlace(MapDescriptor2 mapAtlas, Coordinate location) {
		boolean shown = AppContext.getApp().loadMapFrom(mapAtlas, LocationHolder.of(location), MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
		AppContext.getApp().getMapController().addItem(Variant.POI, location);
		return shown;
	}

	@Override
	public MapDescriptor2 getCurrentPlace() {
		return AppContext.getApp().getMapController().getPosition();
	}
}
