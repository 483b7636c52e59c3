package javax.microedition.io;

import java.io.IOException;

/**
 * A TCP client socket (the MIDP SocketConnection), opened by Connector for "socket://host:port"
 * or handed out by a server socket.
 */
public interface SocketConnection extends StreamConnection {
    byte DELAY = 0;
    byte LINGER = 1;
    byte KEEPALIVE = 2;
    byte RCVBUF = 3;
    byte SNDBUF = 4;

    void setSocketOption(byte option, int value) throws IOException;

    String getLocalAddress() throws IOException;

    /** The address of the remote end. */
    String getAddress() throws IOException;

}
