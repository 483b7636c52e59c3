package shared.onyx.util;

import java.util.Vector;

/**
 * General string functions to be used when working with arrays or standard string functions is not sufficient.
 */
public abstract class StringUtil
{

  /**
   * Detected once, when the class loads, from how the runtime turns a double into a string.
   * formatDecimal depends on it.
   */
  public static char decimalSeparator = detectDecimalSeparator();

  public static String substringBetween(String text, String first, String last)
  {
    // An empty first marker matches at index 0. A missing marker gives null, e.g.
    // ("a[b]c","[","]") gives "b".
    int st = first.length() == 0 ? 0 : text.indexOf(first);
    if (st < 0)
      return null;
    int en = text.indexOf(last, st+first.length());
    if (en < 0)
      return null;
    return text.substring(st+first.length(),en);
  }

  public static String leftPadToSix(String text)
  {
    int l = text.length();
    // "12" becomes "000012". Text of six or more chars is returned unchanged.
    if (l < 6)
      return "000000".substring(0,6-l) + text;
    return text;
  }

  /**
   * Breaks the input into tokens, using any of the characters of the second parameter
   * as break character.
   */
  public static String[] splitAnyOf(String text, char[] seps)
  {
    StringBuilder bld = new StringBuilder();
    for (char ch : seps)
      bld.append(ch);

    // Delimiters are skipped rather than returned, so runs of separators produce no empty tokens.
    DelimitedTokenizer tok = new DelimitedTokenizer(text,bld.toString(),false);
    DynamicArray<String> result = new DynamicArray<String>();
    while (tok.hasMoreElements())
      result.add(tok.next());

    return result.toArray(new String[result.size()]);
  }

  /**
   * Returns the content of the given string, skipping any opening and closing braces.
   * The input string is trimmed first, so whitespace around the braces is not counted at all.
   */
  public static String stripParens(String text)
  {
    // The trimmed text must not be empty, or charAt throws. At most one '(' and one ')' are
    // dropped, each independently: " (x) " gives "x".
    text = text.trim();
    int l = text.length();
    return text.substring(text.charAt(0) == '(' ? 1 : 0,
                          text.charAt(l-1) == ')' ? l-1 : l);
  }

  /**
   * Splits at the separator, limited by count (no limit if count is below one),
   * and appends the parts to the target.
   */
  public static void splitInto(String s, int sep, int count, Vector target)
  {
    int fi = 0;
    // i is the number of separators to consume. A count below one makes i negative, which means no
    // limit. Elements already in target count toward the limit.
    for (int i=count-1;;)
    {
      int vi = s.indexOf(sep, fi);
      if (vi < 0)
        break;

      target.addElement(s.substring(fi,vi));
      fi = vi + 1;

      if (i >= 0 && target.size() >= i)
        break;
    }
    // The remainder is always added, so at least one part results. An empty string gives [""].
    target.addElement(s.substring(fi));
  }

  /**
   * Splits at the separator, limited by count (no limit if count is below one).
   */
  public static String[] splitLimited(String s, int sep, int count)
  {
    // Two parts means one split, so splitOnce gives the same result without a Vector.
    if (count == 2)
      return StringUtil.splitOnce(s,sep);

    Vector v = new Vector();
    splitInto(s, sep, count, v);
    int r = v.size();
    String[] result = new String[r];
    for (int j=0; j < r; j++)
      result[j] = (String)v.elementAt(j);
    return result;
  }

  /**
   * Like {@link #splitLimited} but using a static array as output parameter.
   * The size of the array defines how many separators the result will use.<br>
   * The number of separators will be returned.
   */
  public static int splitIntoArray(String s, int sep, String[] into)
  {
    int i = 0;
    int fi = 0;
    // Each slot takes one segment. Slots after the returned index are left untouched.
    for (;i < into.length; i++)
    {
      int vi = s.indexOf(sep, fi);
      if (vi < 0)
        break;
      String t = s.substring(fi,vi);
      into[i] = t;
      fi = vi + 1;
    }
    // When separators fill every slot, text after the last consumed separator is not stored. For
    // example, "a@b@c@d" into length 3 gives a, b, c and returns 3.
    if (i < into.length)
    {
      into[i] = s.substring(fi);
      return i;
    }
    return into.length;
  }

  public static String[] splitOnce(String text, int sep)
  {
    int lc = text.indexOf(sep);
    // Only the first separator splits. With no separator the result has one element.
    return lc >= 0 ? new String[] { text.substring(0,lc), text.substring(lc+1) } : new String[] { text };
  }

  public static String padTo(String text, int len, boolean prefix, String pad)
  {
    int plen = len - text.length();
    if (plen > 0)
    {
      // pad must be at least len - text.length() chars long, or substring throws. Longer text is
      // returned unchanged.
      pad = pad.substring(0,plen);
      return prefix ? pad + text : text + pad;
    }
    return text;
  }

  public static String formatMinutes(double min)
  {
    // Divides by 60 and rounds half up, then formats as hours and minutes. For example 3725 gives
    // 62, which is "1h02m".
    long mi = (long)(min / 60d + 0.5d);
    if (mi < 60)
      return mi < 10 ? "0h0" + mi + "m" : "0h" + mi + "m";
    long h = mi / 60;
    long m = mi % 60;
    return m < 10 ? h + "h0" + m + "m" : h + "h" + m + "m";
  }

  public static String fillPlaceholder(String text, String what)
  {
    return fillPlaceholders(text, new String[]{what});
  }

  public static String fillPlaceholders(String text, String[] what)
  {
    StringBuffer bld = new StringBuffer();
    // Limits the split to what.length '@' replacements; extra '@' stay in the last part. A value
    // is appended after each part with a matching index, so "x" with ["1"] gives "x1".
    String[] sp = StringUtil.splitLimited(text,'@',what.length+1);
    for (int i=0; i < sp.length; i++)
    {
      bld.append(sp[i]);
      if (what.length > i)
        bld.append(what[i]);
    }
    return bld.toString();
  }

  /**
   * Replaces placeholders in the target string.
   */
  public String expandBraces(String s)
  {
    return replaceBetween(s,'{','}');
  }

  /**
   * Replaces placeholders in the target string.
   */
  public String replaceBetween(String s, char left, char right)
  {
    if (s == null) return null;
    StringBuffer text = new StringBuffer();
    int i = 0;
    while (true)
    {
      // An opener with no closer after it ends the replacement, and the rest is copied verbatim.
      // Nesting is not handled: "{a{b}" passes "a{b" to transform.
      int open = s.indexOf(left, i);
      int close = open >= 0 ? s.indexOf(right, open+1) : -1;
      if (close < 0)
        break;

      text.append(s.substring(i, open));
      String id = s.substring(open+1, close);
      text.append(transform(id));
      i = close + 1;
    }
    return text.append(s.substring(i)).toString();
  }

  /**
   * Transform template strings one by one by calling this function for each marked occurence.
   */
  public abstract String transform(String enclosed);


  /**
   * Base16(hex)-Conversion.
   *
   * @param text Base16 string to convert.
   *
   * @return Converted integer.
   *
   * @throws RuntimeException In case of an invalid character!
   */
  public static int hexToInt(String text)
  {
    int exp = 1;
    int result = 0;

    // Works from the rightmost digit, multiplying the weight by 16 each step. "1F" gives 15 + 1*16
    // = 31. More than eight digits overflows int.
    for (int i=text.length()-1; i>=0; i--)
    {
      int dig = hexCharToDigit(text.charAt(i));
      if (dig < 0)
        throw new RuntimeException("Invalid Character at position \""+i+"\" in value \""+text+"\"!");
      result += dig * exp;
      exp <<= 4;
    }
    return result;
  }

  /**
   * Converts the given hex byte string into a byte array.
   */
  public static byte[] hexToBytes(String string)
  {
    if (string == null)
      return new byte[0];
    // Two chars per byte; an odd final char is ignored.
    byte[] result = new byte[string.length() / 2];
    for (int i=0; i < result.length; i++)
    {
      int row = i*2;
      int upper = hexCharToDigit(string.charAt(row + 0));
      int lower = hexCharToDigit(string.charAt(row + 1));
      result[i] = (byte)((upper * 16) + lower);
    }
    return result;
  }

  /**
   * Converts the given byte array into a string of hex bytes.
   */
  public static String bytesToHex(byte[] bytes)
  {
    if (bytes == null) return null;
    return bytesToHexRange(bytes,0, bytes.length);
  }

  /**
   * Converts the given byte into a string of hex bytes.
   */
  public static String byteToHex(byte value)
  {
    // The byte is sign-extended to int before the shift, so the mask keeps only four bits:
    // (byte)-1 gives "FF". Output is uppercase.
    int u = (value >>> 4) & 0x0F;
    int l = (value >>> 0) & 0x0F;
    return "" + StringUtil.digitToHexChar(u) + StringUtil.digitToHexChar(l);
  }

  /**
   * Converts given byte array range into a string of hex bytes.
   */
  public static String bytesToHexRange(byte[] bytes, int start, int length)
  {
    if (bytes == null) return null;
    StringBuffer text = new StringBuffer();
    // Clips length to the array end. start itself is not checked.
    if ((start + length) > bytes.length)
      length = bytes.length - start;

    for (int i=start; i<start+length; i++)
    {
      byte value = bytes[i];
      int u = (value >>> 4) & 0x0F;
      int l = (value >>> 0) & 0x0F;

      text.append(StringUtil.digitToHexChar(u));
      text.append(StringUtil.digitToHexChar(l));
    }

    return text.toString();
  }

  public static int parseIntOrZero(String s)
  {
    if (s == null) return 0;
    // Any parse failure, including overflow or surrounding spaces, gives 0.
    try { return Integer.parseInt(s); } catch (Exception e) { return 0; }
  }

  /**
   * Returns a numeric string with leading zeros.
   */
  public static String zeroPad(int value, int length)
  {
    StringBuffer bzo = new StringBuffer();
    String bza = String.valueOf(value);

    // The digit count covers the whole decimal string: zeroPad(42,5) gives "00042". A value
    // already at least length long is unchanged.
    int bzj = length - bza.length();

    if (bzj > 0)
    {
      for (int bzk=0; bzk < bzj; bzk++)
        bzo.append("0");
    }
    bzo.append(bza);

    return bzo.toString();
  }

  /**
   * Compares the two byte arrays.
   */
  public static boolean regionMatches(byte[] arr1, int so1, byte[] arr2, int so2, int len)
  {
    if (arr1 == null || arr2 == null) return false;
    // A window past either array end gives false instead of throwing. len 0 gives true.
    if (arr1.length < (so1 + len) || arr2.length < (so2 + len)) return false;

    for (int i=0; i < len; i++)
      if (arr1[so1 + i] != arr2[so2 + i]) return false;

    return true;
  }

  public static boolean equalsNullSafe(String s1, String s2)
  {
    if (s1 == null && s2 == null)
      return true;
    if (s1 == null || s2 == null)
      return false;
    return s1.equals(s2);
  }

  /**
   * Checks whether the source bytes contains the text given.<br>
   */
  public static boolean prefixMatches(byte[] source, byte[] text, int len)
  {
    return regionMatches(source,0, text,0, len);
  }

  /**
   * Check the two String arrays are equal in length and contents.
   */
  public static boolean arraysEqual(String[] a, String[] b)
  {
    if (a == null || b == null)
      return false;
    int len = a.length;
    if (len != b.length)
      return false;
    for (int i=0; i < len; i++)
    {
      // Elements of a must be non-null; a null in b only counts as a mismatch.
      if (!a[i].equals(b[i]))
        return false;
    }
    return true;
  }

  /**
   * Returns true if the given parameter is either <code>null</code> or an empty string.
   */
  public static boolean isEmptyOrNull(String s)
  {
    if (s == null)
      return true;
    return s.length() == 0;
  }

  /**
   * Adds one trailing '/' if not already present.
   */
  public static String ensureTrailingSlash(String s)
  {
    // An empty string becomes "/".
    if (s.length() < 1)
      return "/";
    return s.charAt(s.length()-1) == '/' ? s : s + '/';
  }

  /**
   * Strips one trailing '/' or '\\'.
   */
  public static String stripTrailingSlash(String s)
  {
    // Removes only one trailing separator.
    if (s != null && s.length() != 0)
      if (s.endsWith("/") || s.endsWith("\\"))
        return s.substring(0,s.length()-1);
    return s;
  }

  /**
   * Joins two path parts, an existing slash at the end of the first or beginning
   * of the second part is supported.
   */
  public static String joinPath(String inp, String add)
  {
    inp = ensureTrailingSlash(inp);
    // Drops only one leading '/' from add.
    add = add.startsWith("/") ? add.substring(1) : add;
    return inp + add;
  }

  /**
   * Replaces a single character by another string.
   */
  public static String replaceChar(String text, char ch, String rep)
  {
    int i = 0;
    StringBuffer bld = new StringBuffer();
    for (;;)
    {
      int j = text.indexOf(ch, i);
      if (j < 0) break;

      bld.append(text.substring(i,j));
      bld.append(rep);

      i = j+1;
    }

    // When ch does not occur, the same text instance is returned.
    return i == 0 ? text : bld.append(text.substring(i)).toString();
  }

  /**
   * Keeps letters, digits and '_', '-', ';', '.', spells out German umlauts and
   * replaces any other character by a space.
   */
  public static String transliterateGerman(String text)
  {
    StringBuffer bld = new StringBuffer();
    for (int i=0,l=text.length(); i < l; i++)
    {
      char ch = text.charAt(i);
      // Each other char, whitespace included, becomes one space. Umlauts and sharp s become two
      // letters, so the result is never shorter than the input.
      if ('A' <= ch && ch <= 'Z' || 'a' <= ch && ch <= 'z' || '0' <= ch && ch <= '9' ||
          ch == '_' || ch == '-' || ch == ';' || ch == '.')
        bld.append(ch);
      else if (ch == '\u00fc') bld.append("ue");
      else if (ch == '\u00dc') bld.append("Ue");
      else if (ch == '\u00f6') bld.append("oe");
      else if (ch == '\u00d6') bld.append("Oe");
      else if (ch == '\u00e4') bld.append("ae");
      else if (ch == '\u00c4') bld.append("Ae");
      else if (ch == '\u00df') bld.append("ss");
      else bld.append(" ");
    }
    return bld.toString();
  }

  /**
   * Concatenation of non-empty strings using the separator given.
   */
  public static String joinNonEmpty(String a, String b, String sep)
  {
    if (a == null && b == null) return "";
    // When a is null or empty, b is returned as is, even if it is null or empty.
    if (a == null || a.length() == 0) return b;
    if (b != null && b.length() != 0)
      return a + sep + b;
    return a;
  }

  public static String[] concatArrays(String[] a, String[] b)
  {
    String[] result = new String[a.length + b.length];
    System.arraycopy(a,0, result,0, a.length);
    System.arraycopy(b,0, result,a.length, b.length);
    return result;
  }

  public static String stripFilePrefix(String text)
  {
    if (text.startsWith("file:////"))
      return text.substring(8);
    if (text.startsWith("file:///"))
      return text.substring(7);
    if (text.startsWith("file://"))
      return text.substring(6);
    return text;
  }

  public static String formatDecimal(double value, int decimals)
  {
    // Truncates toward zero through the int cast; no rounding.
    if (decimals <= 0)
      return "" + (int)value;

    String s = "" + value;
    int x = s.indexOf(decimalSeparator);
    if (x < 0)
      return s + decimalSeparator + "00000000000000000".substring(0,decimals);

    int l = s.length();
    // rem is the count of fraction digits still missing. For example, (2.5,3) gives rem 2 and
    // "2.500", and (3.14159,2) gives rem -3 and "3.14", cutting digits off rather than rounding.
    // Padding is limited to 17 zeros.
    int rem = decimals - (l - x - 1);
    if (rem > 0)
      return s + "00000000000000000".substring(0,rem);

    return s.substring(0,l+rem);
  }

  /**
   * Uses the char the runtime prints between the digits of 1.1.
   */
  private static char detectDecimalSeparator()
  {
    //the character between the digits of 1.1
    return ("" + 1.1).charAt(1);
  }

  /**
   * Encodes the given color for the use in a HTML page.<br>
   * Simply calls the overload with the alpha value included.
   */
  public static String toHexColor(int rgb)
  {
    // Always includes the alpha byte.
    return formatColor(rgb,true);
  }

  /**
   * Encodes the given color for the use in a HTML page.
   */
  public static String formatColor(int rgb, boolean alpha)
  {
    StringBuffer bld = new StringBuffer();
    // Bytes are written from bits 24-31 down to bits 0-7, so the text follows the int's hex
    // digits: 0x80FF0000 gives "#80FF0000".
    byte r = (byte)((rgb >>> 0) & 0xFF);
    byte g = (byte)((rgb >>> 8) & 0xFF);
    byte b = (byte)((rgb >>> 16) & 0xFF);
    byte a = (byte)((rgb >>> 24) & 0xFF);

    bld.append("#");
    if (alpha) bld.append(StringUtil.byteToHex(a));
    bld.append(StringUtil.byteToHex(b));
    bld.append(StringUtil.byteToHex(g));
    bld.append(StringUtil.byteToHex(r));
    return bld.toString();
  }


  public static String substringBefore(String text, String sep, boolean inclusive)
  {
    // Without sep the whole text is returned, while the substringAfter variants return null in
    // that case.
    int i = text.indexOf(sep);
    if (i >= 0)
      return text.substring(0, i + (inclusive ? sep.length() : 0));
    return text;
  }

  public static String substringAfterLast(String text, String sep, boolean inclusive)
  {
    int i = text.lastIndexOf(sep);
    if (i >= 0)
      return text.substring(i+(inclusive ? 0 : sep.length()));
    return null;
  }

  public static String substringAfter(String text, String sep, boolean inclusive)
  {
    int i = text.indexOf(sep);
    if (i >= 0)
      return text.substring(i+(inclusive ? 0 : sep.length()));
    return null;
  }

  public static String joinUnderscore(Object[] values)
  {
    StringBuilder bld = new StringBuilder();
    for (Object value : values)
    {
      if (bld.length() > 0)
        bld.append("_");
      // A null element becomes the text "null".
      bld.append(value + "");
    }
    return bld.toString();
  }

  /**
   * Converts a numeric value into it`s char representation in "hex".
   * 
   * @return The character representing the given value in "hex".
   */
  public static char digitToHexChar(int value)
  {
    // Values outside 0..15 give '?'.
    if (0 <= value && value <= 9)
      return (char)(value + '0');
    else if (0xA <= value && value <= 0xF)
      return (char)(value - 0xA + 'A');
    else
      return '?'; // Unknown character!
  }

  /**
   * Converts hex character back into numerical value.
   */
  public static int hexCharToDigit(char c)
  {
    if ('A' <= c && c <= 'F') // Hex coding.
      return c - 'A' + 0xA;
    else if ('a' <= c && c <= 'f') // Hex coding.
      return c - 'a' + 0xA;
    else if ('0' <= c && c <= '9') // Standard.
      return c - '0';
    else
      return -1;
  }

  /**
   * Converts a hexadecimal color string (with leading '#') into an int.<br>
   * Throws an exception if the string does not start with '#' or if the
   * character contents is invalid.
   *
   * @throws Exception If the value does not start with '#'.
   */
  public static int parseHexColor(String text) throws Exception
  {
    if (!text.startsWith("#"))
      throw new Exception("Invalid colord value \"" + text + "\" does not start withf '#'.");

    // Invalid digits throw a RuntimeException from hexToInt. A lone "#" gives 0.
    return hexToInt(text.substring(1));
  }

} //end of class StringUtil
