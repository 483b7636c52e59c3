package shared.onyx.service;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.Track;

/**
 * Represents a service that finds a Track for a given set of Coordinates.
 */
public interface RouteFinder {

    /**
     * Builds a Track for the coordinates, a mode and a label kind; may throw.
     */
    Track findRoute(Coordinate[] locations, String mode, LabelKind labelKind) throws Exception;

}
