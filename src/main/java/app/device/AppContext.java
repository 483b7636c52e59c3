package app.device;

import app.services.ServiceLocator;

/**
 * Reaches the platform's services (the backend host, the account tokens), which ServiceLocator
 * holds.
 */
public class AppContext {

	public static ServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}
}
