package javax.microedition.io;

import java.io.IOException;

/**
 * An HTTP request and its response, opened by Connector for http:// and https:// URLs.
 */
public interface HttpConnection extends StreamConnection {
    void setRequestMethod(String method) throws IOException;

    void setRequestProperty(String key, String value) throws IOException;

    int getResponseCode() throws IOException;

    String getHeaderField(String name) throws IOException;

    /** The content length, or -1 when unknown. */
    long getLength();




}
