package fendelor.apps.common;

/**
 * Reaches the device configuration (DeviceInfo) and the running host (AppContext).
 */
public class AppConfig {

	public static DeviceInfo getInstance() {
		return DeviceInfo.getInstance();
	}

	public static AppHost getApp() {
		return AppContext.getApp();
	}
}
