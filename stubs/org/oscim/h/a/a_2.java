package org.oscim.h.a;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stand-in for the vector map renderer (not the real library): fetches the bytes of one tile
 * (HttpEngine): a(tile) asks for it, a() gives the stream, a(boolean) ends the request.
 */
public interface a_2 {
    /** Asks for a tile. */
    void a(org.oscim.c.l tile) throws IOException;

    /** The tile's bytes, or null. */
    InputStream a() throws IOException;

    /** Where the read bytes are also to be written (a cache), or null. */
    void a(OutputStream cache);

    /** Ends the request; false asks to drop the connection. */
    boolean a(boolean success);

    /** Closes the engine. */
    void b();
}
