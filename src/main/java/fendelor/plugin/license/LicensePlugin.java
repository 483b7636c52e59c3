package fendelor.plugin.license;

import fendelor.apps.common.AppHost;

/**
 * The plug-in of the licence node NODE_16: PluginManager starts it only while that licence is
 * installed, and a licence for the node lists it by name (LicenseManager). The code shows no job
 * of its own beyond holding the app while started.
 */
public class LicensePlugin {

	static AppHost app;

	public static void start(AppHost app) {
		LicensePlugin.app = app;
	}

	public static String name() {
		return "LicensePlugin";
	}
}
