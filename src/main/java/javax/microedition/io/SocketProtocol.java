package javax.microedition.io;

import java.io.IOException;

import javax.microedition.io.socket.ServerSocketConnectionImpl;
import javax.microedition.io.socket.SocketConnectionImpl;

/**
 * The socket protocol. "socket://host:port" connects to host, "socket://:port" listens on port
 * (an empty port or 0 lets the system choose one).
 */
public class SocketProtocol implements Connector.Protocol {
    @Override
    public String[] getSchemes() {
        return new String[] {"socket"};
    }

    @Override
    public Connection open(String url, int mode, boolean timeouts) throws IOException {
        String address = url.substring("socket://".length());
        int colon = address.lastIndexOf(':');
        if (colon < 0) {
            throw new IllegalArgumentException("No port in " + url);
        }
        String host = address.substring(0, colon);
        String port = address.substring(colon + 1);
        if (host.length() == 0) {
            return new ServerSocketConnectionImpl(port.length() == 0 ? 0 : Integer.parseInt(port));
        }
        return new SocketConnectionImpl(host, Integer.parseInt(port));
    }
}
