package javax.microedition.io;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.io.file.FileConnection;

/**
 * Opens connections by URL. file:// URLs (and plain paths) give a FileConnection, every other
 * scheme goes to the Protocol registered for it: http and https (HttpProtocol) and socket
 * (SocketProtocol) are there from the start, the platform may replace them with a(Protocol).
 */
public class Connector {
    public static final int READ = 1;
    public static final int WRITE = 2;
    public static final int READ_WRITE = READ | WRITE;

    /**
     * Makes the connections of the URL schemes it names.
     */
    public interface Protocol {
        String[] getSchemes();

        Connection open(String url, int mode, boolean timeouts) throws IOException;
    }

    private static final Hashtable<String, Protocol> protocols = new Hashtable<String, Protocol>();

    static {
        a(new HttpProtocol());
        a(new SocketProtocol());
    }

    /**
     * Registers the protocol for each of its schemes, replacing the one registered before.
     */
    public static void a(Protocol protocol) {
        for (String scheme : protocol.getSchemes()) {
            protocols.put(scheme, protocol);
        }
    }

    public static Connection open(String url) throws IOException {
        return open(url, READ_WRITE, false);
    }

    public static Connection open(String url, int mode) throws IOException {
        return open(url, mode, false);
    }

    /**
     * A file connection opened without WRITE in the mode is read-only. timeouts asks network
     * connections to give up instead of waiting forever.
     */
    public static Connection open(String url, int mode, boolean timeouts) throws IOException {
        String scheme = schemeOf(url);
        if (scheme == null || scheme.equals("file")) {
            return new FileConnection(url, (mode & WRITE) == 0);
        }
        Protocol protocol = protocols.get(scheme);
        if (protocol == null) {
            throw new IOException("Protocol not supported: " + url);
        }
        return protocol.open(url, mode, timeouts);
    }



    /**
     * The lower-case letters before the first ':', or null for a path without a scheme. A single
     * letter is a drive ("C:/maps"), not a scheme.
     */
    private static String schemeOf(String url) {
        int colon = url.indexOf(':');
        if (colon < 2) {
            return null;
        }
        for (int i = 0; i < colon; i++) {
            if (!Character.isLetter(url.charAt(i))) {
                return null;
            }
        }
        return url.substring(0, colon).toLowerCase();
    }
}
