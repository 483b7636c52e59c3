package app.device;

import app.services.ServiceLocator;

/**
 * Reaches the platform's device services (the file requester, the heart-rate sensor state),
 * which ServiceLocator holds.
 */
public class DeviceContext {

	public static ServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}
}
