package shared.onyx.service;

/**
 * Represents the functional interface for resetting the implementation to default state.
 */
public interface Resettable {

    /**
     * Returns the implementation to its default state when called.
     */
    void reset();

}
