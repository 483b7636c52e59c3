package fendelor.plugin.cluster;

import app.poi.PoiManager;
import fendelor.apps.common.AppHost;

/**
 * The POI clustering plug-in: start opens the POI manager (its storage, the location databases and
 * the clusterer of the map's POIs); reset closes it, the next start opens it again.
 */
public class ClusterPlugin {

	static AppHost app;

	public static void start(AppHost app) {
		ClusterPlugin.app = app;
		PoiManager.getInstance();
	}

	public static void reset() {
		app = null;
		PoiManager.release();
	}

	public static String name() {
		return "ClusterPlugin";
	}
}
