package app.map3;

import fendelor.map.atlas.MapDescriptor2;

/**
 * Used to accept or reject a part of the map.
 */

public interface MapFilter
{
    /**
     * Returns true to keep the given tile and false to reject it.
     */
    boolean accept(MapDescriptor2 tile);

}
