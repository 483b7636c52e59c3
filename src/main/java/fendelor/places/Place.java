package fendelor.places;

import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;

/**
 * A place found by a {@link PlaceLoader} search.
 */
public interface Place {
    String getName();
    Coordinate getLocation();
    String getIconName();
    /**
     * May return null. SerializedPlace always does.
     */
    Poi getIcon();
}
