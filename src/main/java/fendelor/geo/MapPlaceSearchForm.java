package fendelor.geo;

import java.io.IOException;

import shared.onyx.file.FileTask;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.Variant;
import app.map3.LocationHolder;
import app.map3.MapView;
import app.poi.PoiLayer;
import app.poi.PoiManager;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.places.PlaceLoader;
import fendelor.records.LazyRecordStore;

/**
 * The place search of the main menu (SEARCH_LOCAL): a chosen place opens on the map chosen for
 * it, marked there; the map offered first is the one shown.
 */
public class MapPlaceSearchForm extends PlaceSearchForm {

	/**
	 * Offers the location databases installed in net/locationdb, the .pk stores the location
	 * database download (DOWNLOAD_E) puts there, then the POI layers (waypoints by name).
	 */
	public MapPlaceSearchForm() {
		DynamicArray<String> files = new DynamicArray<String>();
		DynamicArray<PlaceLoader> databases = new DynamicArray<PlaceLoader>();
		try {
			FileTask.collectFiles(AppContext.getApp().readSetting("net/locationdb"), files, ".pk");
		} catch (IOException e) {
			Logger.logErrorWithCause("Location databases not listed", e);
		}
		for (String file : files) {
			databases.append(new LazyRecordStore(file));
		}
		for (PoiLayer layer : PoiManager.getInstance().getPoiLayers()) {
			databases.append(layer);
		}
		handleResult(databases);
	}

	@Override
	public boolean showPlace(MapDescriptor2 mapAtlas, Coordinate location) {
		boolean shown = AppContext.getApp().loadMapFrom(mapAtlas, LocationHolder.of(location), MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
		AppContext.getApp().getMapController().addItem(Variant.POI, location);
		return shown;
	}

	@Override
	public MapDescriptor2 getCurrentPlace() {
		return ((MapView) AppContext.getApp().getMapController()).getCenter();
	}
}
