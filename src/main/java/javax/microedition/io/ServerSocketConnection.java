package javax.microedition.io;

import java.io.IOException;

/**
 * A listening TCP socket (the MIDP ServerSocketConnection), opened by Connector for
 * "socket://:port".
 */
public interface ServerSocketConnection extends Connection {
    String getLocalAddress();

    int getLocalPort();

    /** Waits for the next client and returns its connection. */
    StreamConnection acceptAndOpen() throws IOException;



}
