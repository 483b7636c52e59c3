package javax.microedition.io;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A connection that can be read (the MIDP InputConnection). c() and d() are the short names of
 * openInputStream() and openDataInputStream().
 */
public interface InputConnection extends Connection {
    InputStream openInputStream() throws IOException;

    DataInputStream openDataInputStream() throws IOException;

    default InputStream c() throws IOException {
        return openInputStream();
    }

    default DataInputStream d() throws IOException {
        return openDataInputStream();
    }
}
