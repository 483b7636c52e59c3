/*
 * Holds one static BytesDecoder; setEncoder must be called before encode, which passes the bytes
 * to that decoder's decode.
 */
package shared.onyx.util;

public final class Encodings {
  private static BytesDecoder encoder;
  public static void setEncoder (BytesDecoder encoder) {
    Encodings .encoder = encoder;
  }
  public static String encode (byte [] data) {
    return Encodings .encoder .decode (data);
  }
}
