/*
 * Base for a service bundle. Subclasses must supply a route finder and may override the geocoder,
 * the list of states and the many getters, which return null by default. Each state's
 * configuration, and the chosen service id, are kept in the app preferences under a key built from
 * the state's class name or under a fixed selection key. Components added through addComponent are
 * disposed together by dispose, in the order they were added.
 */
package shared.onyx.service;

import java.util.Vector;

import onyx.platform.AppInitializer;
import shared.onyx.util.Logger;

public abstract class AbstractService implements Disposable {

    static Synchronizer sharedLog;
    protected Vector components = new Vector();

    public abstract RouteFinder createRouteFinder();

    public Geocoder createGeocoder() {
        return new GoogleGeocoder();
    }

    public ServiceState[] getStates() {
        return new ServiceState[0];
    }

    /**
     * A null state writes nothing. The key is the prefix plus the state's class name, so two
     * states of the same class share one stored value.
     */
    public void saveState(ServiceState state, Describable quality) {
        if (state != null) {
            String key = "HeartRateServiceState_ " + state.getClass().getName();
            String value = state.serialize(quality);
            AppInitializer.getApp().getPrefs().setString(key, value);
        }
    }

    /**
     * Instantiate the configuration from the persisted settings.
     * @param service the service to load the configuration for
     * @return the deserialized configuration or null if nothing is persisted
     */
    public Describable loadState(ServiceState service) {
        // Reads the key that saveState writes. An absent or empty value counts as nothing stored
        // and gives null without calling deserialize.
        if (service == null) {
            return null;
        } else {
            String key = "HeartRateServiceState_ " + service.getClass().getName();
            String config = AppInitializer.getApp().getPrefs().getString(key);
            if ((config != null) && (config.length() > 0)) {
                return service.deserialize(config);
            } else {
                return null;
            }
        }
    }

    /**
     * Persist the selected service.
     * @param service the service to select or null to deselect.
     */
    public void selectService(ServiceState service) {
        // A null service is stored as an empty id.
        String serviceId = (service != null) ? service.getId() : "";
        AppInitializer.getApp().getPrefs().setString("HeartRateServiceState_selectedService", serviceId);
    }

    /**
     * Get the persisted selected service.
     * @return the selected service or null if none
     */
    public ServiceState getSelectedService() {
        // Matches the stored id against getStates, which is empty in this base class, so here the
        // result is null. A subclass that lists states gets the first one with an equal id.
        String serviceId = AppInitializer.getApp().getPrefs().getString("HeartRateServiceState_selectedService");
        if (serviceId != null) {
            for (ServiceState state : getStates()) {
                if (serviceId.equals(state.getId())) {
                    return state;
                }
            }
        }
        return null;
    }

    public void addComponent(Disposable component) {
        components.addElement(component);
    }

    @Override
    public void dispose() {
        // The size is read once. A component that throws, or is not Disposable, is logged with its
        // index, and the remaining components are still disposed before the list is cleared.
        int count = components.size();
        for (int i = 0; i < count; i++) {
            Object current = null;
            try {
                current = components.elementAt(i);
                ((Disposable) current).dispose();

            } catch (Exception thrown) {
                Logger.logError("Disposing component[" + i + "] current: \"" + current + "\" failed! " + thrown);
            }
        }
        components.removeAllElements();
    }

    public PositionListener getStore() {
        return null;
    }

    public Requester getLocation() {
        return null;
    }

    public RouteListener getSensors() {
        return null;
    }

    public Transport getNotifier() {
        return null;
    }

    public BackendHost getSession() {
        return null;
    }

    public ByteSource getTracker() {
        return null;
    }

    public Resettable getTokens() {
        return null;
    }

    public ServiceState getCurrentState() {
        return null;
    }

    public MediaSource getRoutes() {
        return null;
    }

    public Session getMedia() {
        return null;
    }

    public Synchronizer getSync() {
        return null;
    }

    public Sink getCredentials() {
        return null;
    }

    public TokenSource getBackend() {
        return null;
    }
}
