/*
 * Checked exception whose message is either given directly or built by StringUtil.fillPlaceholders
 * from the format and a single message.
 */
package shared.onyx.util;

public class FormatException extends Exception {
  public FormatException (String format, String message) {
    super (StringUtil .fillPlaceholders (format, new String [] { message }));
  }
  public FormatException (String message) {
    super (message);
  }
}
