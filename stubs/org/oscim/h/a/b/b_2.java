package org.oscim.h.a.b;

import java.io.InputStream;

/**
 * Stand-in for the vector map renderer (not the real library): the decoder of OpenScienceMap
 * vector tiles. This stand-in has no decoder for that format: it reports every tile as not
 * decoded and gives no elements.
 */
public class b_2 {
    public b_2() {
    }

    /** Decodes a tile's bytes into sink; true when decoded. */
    public boolean a(org.oscim.c.l tile, org.oscim.h.b_2 sink, InputStream in) {
        return false;
    }
}
