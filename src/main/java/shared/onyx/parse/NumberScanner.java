/*
 * Reads numbers one after another from a string. A shared cursor pos and the current character
 * move together through next. parseNumber skips leading whitespace, parses one float and skips
 * trailing separators, so the cursor lands on the next number.
 */
package shared.onyx.parse;

public class NumberScanner {
  /**
   * Holds 10 to the power i for i from 0 to 127, filled once when the class loads.
   */
  private static final double[] powersOfTen = new double[128];
  private String text;
  public int pos;
  private int length;
  private char current;

  static {
    for (int i = 0; i < powersOfTen.length; i++) {
      powersOfTen[i] = Math.pow(10, i);
    }
  }

  /**
   * pos must be below the text length, because the character there is read at once.
   */
  public NumberScanner(String text, int pos) {
    this.text = text;
    this.pos = pos;
    this.length = text.length();
    this.current = text.charAt(pos);
  }

  private char advance() {
    if (pos < length) {
      pos++;
    }

    // At the end of the text the character 0 is returned; no digit, sign, dot or exponent test
    // matches it, so the parsing loops stop there.
    if (pos == length) {
      return 0;
    }

    return text.charAt(pos);
  }

  public void skipWhitespace() {
    while (pos < length) {
      char ch = text.charAt(pos);
      if (Character.isWhitespace(ch)) {
        next();
      } else {
        break;
      }
    }
  }

  public void skipSeparators() {
    while (pos < length) {
      char ch = text.charAt(pos);
      switch (ch) {
      case ' ':
      case ',':
      // Separators are space, comma, newline and tab; any other character, a carriage return
      // included, ends the skip.
      case '\n':
      case '\t':
        next();
        continue;
      default:
        return;
      }
    }
  }

  public void next() {
    current = advance();
  }

  /**
   * Parses a float starting at the current character.
   */
  public float parseFloat() {
    int sign;
    int sign2;
    int e; // exponent
    int intPart; // integer part
    float decPart; // decimal part
    float f;
    float powerOfTen;

    //
    // Handling the sign
    //
    if (current == '+') {
      sign = 1;
      current = advance();
    } else if (current == '-') {
      sign = -1;
      current = advance();
    } else {
      sign = 1;
    }

    //
    // Parsing integer part
    //
    intPart = 0;
    while (('0' <= current) && (current <= '9')) {
      intPart = intPart * 10 + (current - '0');
      current = advance();
    }

    decPart = 0;
    if (current == '.') {
      current = advance();

      //
      // parsing fractionnal part
      //
      float d = 0.1f;
      while (('0' <= current) && (current <= '9')) {
        decPart = decPart + d * (current - '0');
        d /= 10;

        current = advance();
      }
    }

    if ((current == 'e') || (current == 'E')) {
      current = advance();

      //
      // parsing exponent
      //
      e = 0;
      if (current == '+') {
        sign2 = 1;
        current = advance();
      } else if (current == '-') {
        sign2 = -1;
        current = advance();
      } else {
        sign2 = 1;
      }

      while ('0' <= current && current <= '9') {
        e = e * 10 + (current - '0');
        current = advance();
      }

      powerOfTen = (float) Math.pow(10f, sign2 * e);
    } else {
      // if no exponent we assume a multiplication by 1
      powerOfTen = 1;
    }

    // For example, -12.5e2 gives sign -1, integer part 12, decimal part 0.5 and power 100, so
    // -1250. Input with no digits yields 0 after consuming at most a sign.
    f = sign * (intPart + decPart) * powerOfTen;

    return f;
  }

  public float parseNumber() {
    skipWhitespace();
    float result = parseFloat();
    skipSeparators();
    return result;
  }
}
