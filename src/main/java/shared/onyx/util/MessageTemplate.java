package shared.onyx.util;

/**
 * Defines a template for quick label creation.
 */
public class MessageTemplate
{  
  private String[] texts;
  private char[] mask;
  
  /**
   * Creates template from the given string.<br>
   * The parts are separated by '@', each part after the first starts with its placeholder character.
   */
  public MessageTemplate(String pattern)
  {
    // Splits into at most 99 parts. Part 0 is literal text; each later part starts with its
    // placeholder char, e.g. "a@Xb" gives texts ["a","b"] and mask[1] 'X'.
    texts = StringUtil.splitLimited(pattern,'@',99);
    mask = new char[texts.length];
    for (int t=1; t<texts.length; t++)
    {
      // Every '@' must be followed by at least one character, otherwise charAt(0) throws.
      mask[t] = texts[t].charAt(0);
      texts[t] = texts[t].substring(1);
    }
  }

  /**
   * Formats the given template, filling the placeholders and return the text.
   * A string placeholder is left empty.
   */
  public String format(int x, int y, int z)
  {
    return formatWithString(x,y,z,null);
  }

  /**
   * Formats the given template by filling the placeholders and return the text.
   */
  public String formatWithString(int x, int y, int z, String k)
  {
    StringBuffer buf = new StringBuffer();
    buf.append(texts[0]);
    
    for (int t=1; t<texts.length; t++)
    {
      char im = mask[t];
      // A placeholder char other than X, Y, Z or K inserts nothing, but the text after it is still
      // kept.
      if (im == 'X')
        buf.append(x);
      else if (im == 'Y')
        buf.append(y);
      else if (im == 'Z')
        buf.append(z);
      else if (im == 'K')
      {
        // A null k leaves the K placeholder empty, which is how format() works.
        if (k != null)
          buf.append(k);
      }
      buf.append(texts[t]);
    }
    return buf.toString();
  }

} //end of class MessageTemplate
