package shared.onyx.service;

import shared.onyx.geo.Coordinate;

/**
 * Receives changes from one position to another.
 */
public interface PositionListener {

    /**
     * Receives the previous position first, then the new one.
     */
    void onPositionChange(Coordinate prev, Coordinate loc);

}
