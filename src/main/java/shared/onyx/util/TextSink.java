package shared.onyx.util;

/**
 * Receives text strings, one call at a time.
 */
public interface TextSink {

  void accept(String text);

}
