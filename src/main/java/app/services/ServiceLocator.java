package app.services;

import shared.onyx.service.AbstractService;
import shared.onyx.service.BackendHost;
import shared.onyx.service.Geocoder;
import shared.onyx.service.PositionListener;
import shared.onyx.service.Requester;
import shared.onyx.service.RouteFinder;
import shared.onyx.service.ServiceState;
import shared.onyx.service.Session;
import shared.onyx.service.Sink;
import shared.onyx.service.TokenSource;
import shared.onyx.service.Transport;

/**
 * The platform's services, as the one object that the service locators (ServiceRegistry,
 * DeviceContext, MediaHost, app.device.Platform, AppContext, Application) hand out. The
 * application installs its AbstractService at start; until then every service is null.
 */
public class ServiceLocator {

	private static final ServiceLocator instance = new ServiceLocator();

	private AbstractService services;
	private RouteFinder routeFinder;
	private Geocoder geocoder;

	public static ServiceLocator getInstance() {
		return instance;
	}

	/**
	 * Installs the platform's services and forgets the route finder and geocoder made from the
	 * previous ones. Null removes them.
	 */
	public synchronized void setServices(AbstractService services) {
		this.services = services;
		routeFinder = null;
		geocoder = null;
	}

	public synchronized AbstractService getServices() {
		return services;
	}

	public PositionListener getPositionListener() {
		AbstractService s = getServices();
		return s != null ? s.getStore() : null;
	}

	/** The sharing service, which hands a token on to other apps. */
	public Sink getSharing() {
		AbstractService s = getServices();
		return s != null ? s.getCredentials() : null;
	}

	/** Made once from the services and kept. */
	public synchronized Geocoder getGeocoder() {
		if (geocoder == null && services != null) {
			geocoder = services.createGeocoder();
		}
		return geocoder;
	}

	/** Made once from the services and kept. */
	public synchronized RouteFinder getRouteFinder() {
		if (routeFinder == null && services != null) {
			routeFinder = services.createRouteFinder();
		}
		return routeFinder;
	}

	public Requester getRequester() {
		AbstractService s = getServices();
		return s != null ? s.getLocation() : null;
	}

	public ServiceState getHeartRateState() {
		AbstractService s = getServices();
		return s != null ? s.getCurrentState() : null;
	}

	public BackendHost getBackendHost() {
		AbstractService s = getServices();
		return s != null ? s.getSession() : null;
	}

	/** The session that files opened through LoaderFactory run in. */
	public Session getSession() {
		AbstractService s = getServices();
		return s != null ? s.getMedia() : null;
	}

	/** Picks, takes and loads the images of waypoints. */
	public Transport getMediaStore() {
		AbstractService s = getServices();
		return s != null ? s.getNotifier() : null;
	}

	/** The source of the user's account tokens. */
	public TokenSource getProperties() {
		AbstractService s = getServices();
		return s != null ? s.getBackend() : null;
	}

	/** The source of the user's account tokens, which the e-mail suggestions are looked up in. */
	public TokenSource getContext() {
		return getProperties();
	}
}
