package device.media;

import app.services.ServiceLocator;

/**
 * Reaches the media store of waypoint images (getMediaStore) of the platform's services, which ServiceLocator holds.
 */
public class MediaHost {

	public static ServiceLocator getInstance() {
		return ServiceLocator.getInstance();
	}
}
