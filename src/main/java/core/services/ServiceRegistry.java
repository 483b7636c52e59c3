package core.services;

import app.services.ServiceLocator;

/**
 * Reaches the geocoder (getGeocoder) of the platform's services, which ServiceLocator holds.
 */
public class ServiceRegistry {

	public static ServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}
}
