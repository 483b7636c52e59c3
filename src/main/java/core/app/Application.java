package core.app;

import app.services.ServiceLocator;

/**
 * Reaches the application's account tokens (getProperties) of the platform's services, which ServiceLocator holds.
 */
public class Application {

	public static ServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}
}
