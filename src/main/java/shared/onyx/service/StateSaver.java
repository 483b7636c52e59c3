package shared.onyx.service;

/**
 * Saves a service state together with its configuration for later use.
 */
public interface StateSaver {

    /**
     * Save the state for later.
     * @param state the state to save.
     */
    void save(ServiceState state, Describable configuration);

}
