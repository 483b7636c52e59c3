package shared.onyx.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Breaks a string into tokens at any of the given delimiter characters,
 * surrogate pairs included. Optionally the delimiters are returned as tokens too.
 */
public class DelimitedTokenizer implements Enumeration
{
  /**
   * Its the string to be tokenized.
   */
  private String text;

  /**
   * The length of the string to be tokenized.
   */
  private int length;

  /**
   * The string that contains the delimiter characters.
   */
  private String delimiters;

  /**
   * Flag indicating if the delimiter character
   * should be returned as a token.
   */
  private boolean returnDelims;

  /**
   * Maximum character value to test.
   */
  private int maxChar;

  /**
   * Filled only when a delimiter is a surrogate pair. Otherwise it stays null and lookups use
   * delimiters.indexOf.
   */
  private int[] codePoints;

  private boolean hasSurrogates = false;

  /**
   * Current tokenizer position.
   */
  private int position = 0;

  /**
   * Position that may have been reached when requesting hasMoreTokens().
   * Reset as soon as a real token has been read.
   */
  private int pendingStart = -1;

  /**
   * Flags that a pending token has already been returned once.
   */
  private boolean peeked = false;

  /**
   * Creates a new tokenizer with a list of delimiters.
   *
   * @param text The text that will be tokenized.
   * @param delimiters The delimiters.
   * @param returnDelims Controls if a delimiter should also be returned as token.
   */
  public DelimitedTokenizer(final String text, final String delimiters, final boolean returnDelims)
  {
    this.text = text;
    this.length = text.length();
    this.delimiters = delimiters;
    this.returnDelims = returnDelims;
    initCodePoints();
  }

  /**
   * Creates a new tokenizer with a list of delimiters, the delimiters are
   * not returned as tokens.
   *
   * @param text a string to be parsed.
   * @param delimiters the delimiters.
   * @exception NullPointerException If text is <CODE>null</CODE>
   */
  public DelimitedTokenizer(final String text, final String delimiters)
  {
    this(text, delimiters, false);
  }

  /**
   * Checks the delimiters for surrogates, initializes maximum character and the
   * codepoint list if necessary.
   */
  private void initCodePoints()
  {
    if (delimiters == null)
    {
      maxChar = 0;
      return;
    }

    int maxc = 0;
    int count = 0;

    // Steps by charCount, so a surrogate pair counts as one delimiter. count sizes codePoints.
    for (int i=0, c; i < delimiters.length(); i += charCount(c))
    {
      c = delimiters.charAt(i);

      // Only chars in the surrogate range are combined. A lone surrogate stays its own char value.
      if (c >= 0xD800 && c <= 0xDFFF)
      {
        c = codePointAt(i, delimiters);
        hasSurrogates = true;
      }

      if (maxc < c)
        maxc = c;

      count++;
    }

    // Any char above maxChar cannot be a delimiter, so the search is skipped for it.
    maxChar = maxc;

    if (hasSurrogates)
    {
      codePoints = new int[count];

      // Walks the string with the same stepping as the count loop, so the array is filled exactly.
      for (int i=0,j=0; i < codePoints.length; i++)
      {
        codePoints[i] = codePointAt(j, delimiters);
        j += charCount(codePoints[i]);
      }
    }
  }

  /**
   * Skips the delimiters starting from position.
   */
  private int skipDelimiters(int position)
  {
    // Null delimiters are accepted by the constructor, but reading any token then throws here.
    if (delimiters == null)
      throw new NullPointerException();

    int p = position;
    // With returnDelims nothing is skipped; findTokenEnd returns delimiters as one-char tokens
    // instead.
    while (!returnDelims && p < length)
    {
      if (!hasSurrogates)
      {
        char c = text.charAt(p);

        if (c > maxChar || delimiters.indexOf(c) < 0)
          break;

        p++;
      }
      else
      {
        int c = codePointAt(p, text);

        if (c > maxChar || !containsCodePoint(c))
          break;

        p += charCount(c);
      }
    }

    return p;
  }

  /**
   * Walks through the delimiters, parses tokens
   * up to the next delimiter occurance.
   */
  private int findTokenEnd(int position)
  {
    int p = position;
    while (p < length)
    {
      if (!hasSurrogates)
      {
        char c = text.charAt(p);

        if (c <= maxChar && delimiters.indexOf(c) >= 0)
          break;

        p++;
      }
      else
      {
        int c = codePointAt(p, text);

        if (c <= maxChar && containsCodePoint(c))
          break;

        p += charCount(c);
      }
    }

    // An empty token here means the position sits on a delimiter, so that delimiter becomes the
    // token: "a,b" yields "a", ",", "b".
    if (returnDelims && position == p)
    {
      if (!hasSurrogates)
      {
        char c = text.charAt(p);

        if (c <= maxChar && delimiters.indexOf(c) >= 0)
          p++;
      }
      else
      {
        int c = codePointAt(p, text);

        if (c <= maxChar && containsCodePoint(c))
          p += charCount(c);
      }
    }

    return p;
  }

  /**
   * Checks whether a codepoint is contained in the delimiters.
   */
  private boolean containsCodePoint(int codePoint)
  {
    for (int i=0; i < codePoints.length; i++)
      if (codePoints[i] == codePoint)
        return true;

    return false;
  }

  /**
   * Checks whether another token follows and remembers where it starts.
   */
  public boolean hasMoreTokens()
  {
    int position = skipDelimiters(this.position);
    // Remembers the start so the next nextToken need not skip delimiters again.
    pendingStart = position;
    return position < length;
  }

  /**
   * Returns the next token and advances the position.
   *
   * @param returnDelims Include the delimiter.
   */
  public String nextToken(boolean returnDelims)
  {
    // The parameter is separate from the field of the same name. The field decides whether
    // delimiters are skipped; the parameter only adds the following char to the result.
    int position = pendingStart >= 0 && !peeked ? pendingStart : skipDelimiters(this.position);
    this.position = position;
    peeked = false;
    pendingStart = -1;

    if (position >= length)
      throw new NoSuchElementException();

    int start = position;
    position = findTokenEnd(position);
    this.position = position;
    if (returnDelims)
    {
      // Adds the one char after the token unless the token reaches the end of the text.
      return text.substring(start,length == position ? position : position + 1);
    }

    return text.substring(start, position);
  }

  /**
   * Returns the next token from this tokenizer.
   *
   * @return the next token from this tokenizer.
   */
  public String next()
  {
    return nextToken(false);
  }

  /**
   * Returns the same value as the <code>hasMoreTokens</code>
   * method. It exists so that this class can implement the
   * <code>Enumeration</code> interface.
   *
   * @return  <code>true</code> if there are more tokens;
   *          <code>false</code> otherwise.
   */
  @Override
  public boolean hasMoreElements()
  {
    return hasMoreTokens();
  }

  /**
   * Returns the same value as the <code>next</code> method,
   * except that its declared return value is <code>Object</code> rather than
   * <code>String</code>. It exists so that this class can implement the
   * <code>Enumeration</code> interface.
   *
   * @return     the next token in the string.
   * @exception  NoSuchElementException  if there are no more tokens in this
   *               tokenizer's string.
   */
  @Override
  public Object nextElement()
  {
    return next();
  }

  /**
   * Calculates the number of times that this tokenizer's
   * <code>next</code> method can be called before it generates an
   * exception. The current position is not advanced.
   *
   * @return  the number of tokens remaining in the string using the current
   *          delimiter set.
   */
  public int countTokens()
  {
    int count = 0;
    // Works on a local copy, so neither position nor pendingStart changes.
    int position = this.position;

    while (position < length)
    {
      position = skipDelimiters(position);

      if (position >= length)
        break;

      position = findTokenEnd(position);
      count++;
    }

    return count;
  }

  /**
   * Returns the <code>int</code> codepoint at <code>textIndex</code> of the
   * <code>char array</code>.
   */
  private static int codePointAt(char[] text, int textIndex, int limit)
  {
    char c1 = text[textIndex++];

    // A high surrogate at the end, or one not followed by a low surrogate, is returned as a plain
    // char.
    if (isHighSurrogate(c1) && textIndex < limit)
    {
      char c2 = text[textIndex];

      if (isLowSurrogate(c2))
        return toCodePoint(c1, c2);
    }

    return c1;
  }

  /**
   * Returns the <code>int</code> codepoint at <code>textIndex</code> of the
   * <code>string</code>.
   */
  private static int codePointAt(int textIndex, String string)
  {
    if (textIndex < 0 || textIndex >= string.length())
      throw new StringIndexOutOfBoundsException(textIndex);

    return codePointAt(string.toCharArray(), textIndex, string.length());
  }

  /**
   * Converts a surrogate pair into a codepoint.
   */
  public static int toCodePoint(char high, char low)
  {
    // '-' binds tighter than '<<', so the high offset is what gets shifted. For example, D83D and
    // DE00 give 0xF400 + 0x200 + 0x10000 = 0x1F600.
    return (high - 0xD800 << 10) + (low - 0xDC00) + 0x10000;
  }

  /**
   * Checks if <code>char</code> containes a Unicode low-surrogate code unit.
   *
   * @return <code>true</code> if the specified <code>char</code> value is a Unicode low-surrogate code unit.
   */
  private static boolean isLowSurrogate(char c)
  {
    return (c >= 0xDC00 && c <= 0xDFFF);
  }

  /**
   * Checks if <code>char</code> containes a Unicode high-surrogate code unit.
   *
   * @return <code>true</code> if the specified <code>char</code> value is a Unicode high-surrogate code unit.
   */
  private static boolean isHighSurrogate(char c)
  {
    return (c >= 0xD800 && c <= 0xDBFF);
  }

  /**
   * Calculates the number of <code>char</code>s necessary for <code>codePoint</code>.
   *
   * @return 1 if <code>codepoint</code> fits into a <code>char</code>, otherwise 2.
   */
  private static int charCount(int codePoint)
  {
    return codePoint >= 0x10000 ? 2 : 1;
  }
  
} //end of class DelimitedTokenizer
