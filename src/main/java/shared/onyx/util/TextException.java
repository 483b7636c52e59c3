package shared.onyx.util;

public class TextException extends Exception {
  /**
   * Holds the same string that getMessage() returns.
   */
  private String text;
  public TextException (String text) {
    super (text);
    this .text = text;
  }
  /**
   * Returns the text this exception was created with.
   */
  public String getText () {
    return this .text;
    
  }
}
