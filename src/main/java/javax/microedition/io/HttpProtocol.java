package javax.microedition.io;

import javax.microedition.io.http.HttpConnectionImpl;

/**
 * The http and https protocol: each URL gets its own HttpConnectionImpl.
 */
public class HttpProtocol implements Connector.Protocol {
    @Override
    public String[] getSchemes() {
        return new String[] {"http", "https"};
    }

    @Override
    public Connection open(String url, int mode, boolean timeouts) {
        return new HttpConnectionImpl().open(url, mode, timeouts);
    }
}
