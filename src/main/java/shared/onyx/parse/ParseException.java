/*
 * Unchecked exception for parse failures that keeps the triggering cause.
 */
package shared.onyx.parse;

public class ParseException extends RuntimeException {
  public ParseException(String message, Throwable cause) {
    super(message, cause);
  }
}
