/*
 * Byte buffer view exposing count, limit, offset and data, with flush and close.
 */
package shared.onyx.service;

public interface ByteSource {

    int getCount();

    int getLimit();

    int getOffset();

    byte[] getData();

    void flush();

    void close();

}
