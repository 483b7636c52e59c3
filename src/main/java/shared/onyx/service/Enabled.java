package shared.onyx.service;

/**
 * Something that may be enabled.
 */
public interface Enabled {

    /**
     * This is the base of RouteListener, Session and MediaSource.
     */
    boolean isEnabled();
}
