package app.map2;

import app.map3.MapBrowser;
import app.map3.MapView;
import fendelor.apps.common.AppHost;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.ui.DisplayManager;

/**
 * The map browser of the app: a map chosen in it is shown (AppHost.loadMapFrom) in the 3D or vector
 * view while one is shown, else in the view of its type; the current map is the one the map shows,
 * and the busy indicator stands for its loading state.
 */
public class NavigationMapBrowser extends MapBrowser {

	private final AppHost app;

	public NavigationMapBrowser(AppHost app) {
		super(app, true, false);
		this.app = app;
	}

	@Override
	public void activateMap(MapDescriptor2 map) throws Exception {
		// the 3D and vector views keep showing the map in their view
		MapView.MapType shown = ((MapView) app.getMapController()).getMapType();
		if (!app.loadMapFrom(map, null, shown == MapView.MapType.MAP_TYPE_2D ? MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR : shown)) {
			throw new Exception("OpenMap '" + map + "' failed!");
		}
	}

	/** The loader (clear cache, delete) shows its own progress; nothing more is shown here. */
	@Override
	public void onMapOpened(MapDescriptor2 map) {
	}

	/** The loader calls this from its worker; the list is refreshed on the UI thread. */
	@Override
	public void onMapAdded(MapDescriptor2 map) {
		DisplayManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				refreshItems();
			}
		});
	}

	/** The map shown (in the 3D view the position is its height map, the centre the map shown). */
	@Override
	public MapDescriptor2 currentMap() {
		return ((MapView) app.getMapController()).getCenter();
	}

	@Override
	public void showLoading() {
		DisplayManager.setBusy(true);
	}

	@Override
	public void hideLoading() {
		DisplayManager.setBusy(false);
	}
}
