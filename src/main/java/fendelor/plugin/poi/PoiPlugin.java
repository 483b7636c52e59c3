package fendelor.plugin.poi;

import app.poi.LegacyPoiImporter;
import fendelor.apps.common.AppHost;

/**
 * The POI plug-in: on start, the POIs of the old version (".trk" files in the pois folder) are
 * imported into the POI storage once (LegacyPoiImporter).
 */
public class PoiPlugin {

	static AppHost app;

	public static void start(AppHost app) {
		PoiPlugin.app = app;
		LegacyPoiImporter.scheduleLegacyPoiImport();
	}

	public static String name() {
		return "PoiPlugin";
	}
}
