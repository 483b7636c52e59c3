package javax.microedition.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection that can be read and written. b() is the short name of openOutputStream().
 */
public interface StreamConnection extends InputConnection {
    OutputStream openOutputStream() throws IOException;

    default OutputStream b() throws IOException {
        return openOutputStream();
    }
}
