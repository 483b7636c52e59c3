package javax.microedition.io;

import java.io.IOException;
import java.io.OutputStream;

/**
 * A connection that can be read and written.
 */
public interface StreamConnection extends InputConnection {
    OutputStream openOutputStream() throws IOException;

}
