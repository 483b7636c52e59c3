package app.device;

import app.services.ServiceLocator;

/**
 * Reaches the platform's services (position listener, sharing), which ServiceLocator holds.
 */
public class Platform {

	public static ServiceLocator getServices() {
		return ServiceLocator.getInstance();
	}
}
