package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP request and its response, opened by Connector for http:// and https:// URLs. Short
 * names: a(String) = setRequestMethod, a(String, String) = setRequestProperty, e() = getLength,
 * f() = getResponseCode.
 */
public interface HttpConnection extends StreamConnection {
    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    int getResponseCode() throws IOException;

    String getHeaderField(String name) throws IOException;

    /** The content length, or -1 when unknown. */
    long getLength();

    default void a(String method) throws IOException {
        setRequestMethod(method);
    }

    default void a(String key, String value) throws IOException {
        setRequestProperty(key, value);
    }

    default long e() {
        return getLength();
    }

    default int f() throws IOException {
        return getResponseCode();
    }
}
