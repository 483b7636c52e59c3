package fendelor.apps.common;

import fendelor.geo.Service2;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;

/**
 * The app's core services that do not depend on the running host, such as the current position.
 */
public class AppCore {

	private static final AppCore instance = new AppCore();

	private final LocationService locationService = new LocationService();

	public static AppCore getInstance() {
		return instance;
	}

	public LocationService getLocationService() {
		return locationService;
	}

	/**
	 * The position of the app's position source (Service2).
	 */
	public static class LocationService {

		/**
		 * The position of the last fix, or null while there is none.
		 */
		public Coordinate getCurrentLocation() {
			GpsFix fix = Service2.getInstance().getLastFix();
			return fix != null ? fix.getPosition() : null;
		}
	}
}
