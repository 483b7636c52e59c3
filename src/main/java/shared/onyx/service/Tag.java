package shared.onyx.service;

/**
 * Marker interface for data passed to a {@link RouteListener}.
 */
public interface Tag {

}
