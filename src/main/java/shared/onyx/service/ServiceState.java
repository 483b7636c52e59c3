package shared.onyx.service;

/**
 * The state of a service, persisted and restored through a configuration string.
 */
public interface ServiceState {

    /**
     * Set the state to default.
     */
    void reset();

    /**
     * Serialize the configuration to a string to persist it.
     *
     * @param configuration the configuration to serialize.
     */
    String serialize(Describable configuration);

    /**
     * Deserialize the configuration from a persisted value.
     *
     * @param state the persisted string. Result of a previous <b>serialize()</b> call.
     * @return the deserialized configuration.
     */
    Describable deserialize(String state);

    /**
     * Start operation.
     *
     * @param context   the store to use
     * @param timeout   the timeout
     */
    void start(Store context, long timeout) throws Exception;

    /**
     * Start operation with the given configuration.
     *
     * @param store   the store to use
     * @param configuration how to connect
     * @param timeout   the timeout
     */
    void startWith(Store store, Describable configuration, long timeout) throws Exception;

    /**
     * Get the identifier of the state.
     * @return the identifier, used to persist the selected service.
     */
    String getId();

    /**
     * @return true if the state is currently active.
     */
    boolean isActive();

    /**
     * @return the priority of the state.
     */
    int getPriority();

}
