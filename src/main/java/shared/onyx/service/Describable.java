package shared.onyx.service;

/**
 * A configuration that can be described by a string.
 */
public interface Describable {

    /**
     * Gives the string form of a configuration for describing it.
     */
    String describe();

}
