/*
 * Adapts a java.net.HttpURLConnection to the HttpConnection interface. A caller first calls open,
 * which builds the underlying connection and returns this same object. Request setup through
 * setRequestMethod and setRequestProperty must come before anything that starts the request. The
 * connected flag records that the request has begun: the response and header getters connect
 * lazily and set it, and the stream openers set it too, after which setRequestProperty refuses.
 * close drops the connection, after which the request and response methods throw IOException.
 */
package javax.microedition.io.http;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.microedition.io.Connection;
import javax.microedition.io.HttpConnection;

/**
 * HTTP Connection Implementation class for connecting to a remote server. It
 * is backed by java.net.HttpURLConnection.
 */
public class HttpConnectionImpl implements HttpConnection {
    /**
     * Null before open and after close; each request method checks it first.
     */
    protected HttpURLConnection connection;
    /**
     * Shared by all instances; open refuses with IOException while it is false.
     */
    protected static boolean networkAvailable  = true;
    /**
     * Set once the request has started or a body stream was opened; it guards setRequestProperty
     * and keeps connect from being called twice.
     */
    protected boolean         connected        = false;

    /**
     * Must be called first. Creates the url connection
     */
    public Connection open(String url, int mode, boolean useTimeOut) {
        try {
            // Sets a process-wide system property rather than an option of this one connection.
            System.setProperty("http.keepAlive", "false");

            if (!isNetworkAvailable()) {
                throw new IOException("No network");
            }

            // Create the url connection
            URL u;
            try {
                u = new URL(url);
            } catch (MalformedURLException e) {
                // A malformed URL leaves as IOException carrying the original message, like the
                // network check above.
                throw new IOException(e.toString());
            }
            // Only creates the connection object; no traffic happens until connect, a stream or
            // the response code is requested. A URL whose scheme does not give an
            // HttpURLConnection fails this cast with ClassCastException, which is rethrown like
            // the rest.
            connection = (HttpURLConnection) u.openConnection();

            if (useTimeOut) {
                // Timeouts are in milliseconds, 16 s to connect and 10 s per read; without
                // useTimeOut the library defaults apply.
                connection.setConnectTimeout(16000);
                connection.setReadTimeout(10000);
            }
            connection.setUseCaches(false);

            return this;
        } catch (Throwable t) {
            // Rethrows the original throwable, including the checked IOException, even though open
            // declares none.
            throw rethrowUnchecked(t);
        }
    }

    @Override
    public void close() {
        // A second close returns here and does nothing.
        if (connection == null) {
            return;
        }
        connection.disconnect();
        connection = null;
    }

    @Override
    public void setRequestMethod(String type) throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        // Only POST changes anything: enabling output makes HttpURLConnection send a body, and
        // chunk length 0 selects its default chunk size, so the body is streamed instead of
        // buffered to compute a length. Any other type, GET included, leaves the connection as it
        // is.
        if (type.equals("POST")) {
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0);
        }
    }

    @Override
    public void setRequestProperty(String name, String value)
            throws IOException {
        // Headers can only be set before the request starts, hence the refusal once connected.
        if (connection == null || connected) {
            throw new IOException();
        }
        connection.setRequestProperty(name, value);
    }

    @Override
    public int getResponseCode() throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        // The first response query starts the request; later queries reuse it.
        if (!connected) {
            connection.connect();
            connected = true;
        }
        return connection.getResponseCode();
    }

    @Override
    public String getHeaderField(String key) throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        if (!connected) {
            connection.connect();
            connected = true;
        }
        return connection.getHeaderField(key);
    }

    public int getHeaderInt(String key, int def) throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        if (!connected) {
            connection.connect();
            connected = true;
        }
        // getHeaderFieldInt returns def when the header is absent or does not parse as an int.
        return connection.getHeaderFieldInt(key, def);
    }

    @Override
    public InputStream openInputStream() throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        // Marked connected before reading the status, because getResponseCode starts the request
        // itself. An error status (400 and up) is read from the error stream; a partial answer
        // (206) to a resumed download comes from the normal one.
        connected = true;
        if (connection.getResponseCode() >= HttpURLConnection.HTTP_BAD_REQUEST) {
            return new BufferedInputStream(connection.getErrorStream());
        }

        return new BufferedInputStream(connection.getInputStream());
    }

    @Override
    public DataInputStream openDataInputStream() throws IOException {
        return new DataInputStream(openInputStream());
    }

    @Override
    public OutputStream openOutputStream() throws IOException {
        if (connection == null) {
            throw new IOException();
        }
        // Opening the body stream counts as starting the request, so setRequestProperty is refused
        // from here on.
        connected = true;
        return connection.getOutputStream();
    }

    @Override
    public long getLength() {
        try {
            // Example: a Content-Length of 5120 yields 5120; a missing header, or a value above
            // 2147483647 that does not fit an int, yields -1.
            return getHeaderInt("content-length", -1);
        } catch (IOException e) {
        }
        // An unopened or closed connection throws IOException above and also ends here with -1.
        return -1;
    }

    public static boolean isNetworkAvailable() {
        return networkAvailable;
    }

    // Rethrows any throwable, checked or not, without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable t) throws T {
        // T is inferred as RuntimeException at each call site and the cast is erased, so the
        // original throwable passes through unchanged; the RuntimeException return type lets
        // callers write throw so the compiler sees the branch end.
        throw (T) t;
    }
}
