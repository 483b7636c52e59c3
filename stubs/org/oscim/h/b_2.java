package org.oscim.h;

/**
 * Stand-in for the vector map renderer (not the real library): receives the map elements of a
 * tile query, then how the query ended (ITileDataSink).
 */
public interface b_2 {
    /** How a tile query ended. */
    enum a_2 {
        SUCCESS, FAILED, TILE_NOT_FOUND, DELAYED
    }

    /** One map element of the tile. */
    void a(org.oscim.c.e element);

    /** The query has ended. */
    void a(a_2 result);
}
