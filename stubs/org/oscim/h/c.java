package org.oscim.h;

/**
 * Stand-in for the vector map renderer (not the real library): the data of a tile source, queried
 * tile by tile (ITileDataSource).
 */
public interface c {
    /** Queries the elements of a tile into sink and ends with the result. */
    void a(org.oscim.e.b.b_2 tile, b_2 sink);

    /** Releases the data source. */
    void a();

    /** Cancels running queries. */
    void close();
}
