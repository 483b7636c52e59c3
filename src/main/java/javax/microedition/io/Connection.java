package javax.microedition.io;

import java.io.IOException;

/**
 * The most basic connection of the Generic Connection Framework: it can only be closed.
 * a() is the short name some callers use for close().
 */
public interface Connection {
    void close() throws IOException;

    default void a() throws IOException {
        close();
    }
}
