/*
 * Declares a single conversion from a byte array to a String.
 */
package shared.onyx.util;

public interface BytesDecoder {

    String decode(byte[] bytes);

}
