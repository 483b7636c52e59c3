package fendelor.plugin.map;

import app.map3.MapCommandHandler;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Callback;
import fendelor.store.PropertyManager;

/**
 * The map plug-in: binds the quick-open map commands OPEN_MAP1..3 (MapCommandHandler, slots saved
 * under "map.commands" in the properties) while the app runs.
 */
public class MapPlugin {

	static AppHost app;
	private static MapCommandHandler commands;

	public static void start(AppHost app) {
		MapPlugin.app = app;
		commands = new MapCommandHandler(app, PropertyManager.getInstance());
	}

	public static void stop(AppHost app) {
		MapPlugin.app = null;
		commands = null;
	}

	/**
	 * What assigning a map to a slot reports to (AppHost.getCallback); null while stopped.
	 */
	public static Callback getCallback() {
		return commands;
	}

	public static String name() {
		return "MapPlugin";
	}
}
