package core.device;

import app.services.ServiceLocator;

/**
 * Reaches the route finder (getRouteFinder) of the platform's services, which ServiceLocator holds.
 */
public class DeviceContext {

	public static ServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}
}
