/*
 * Holds a packed ARGB color int with a label and an enabled flag, plus static helpers that split,
 * pack and hex-format such ints. Channels are stored in the bytes alpha, red, green, blue, from
 * high to low.
 */
package shared.onyx.color;

import shared.onyx.util.StringUtil;

public class ColorValue
{
	public int argb;
	public String label;
	public boolean enabled;
	
	public ColorValue(int     argb,
			          String  label)
	{
		this(argb,label,true);
	}
	
	public ColorValue(int     argb,
                      String  label,
                      boolean enabled)
	{
		this.argb  = argb;
		this.label = label;
		this.enabled = enabled;
	}
	

	/**
	 * Writes "argb,label" with argb as signed decimal, and adds ";" only when the buffer already
	 * holds text, so repeated calls build a list such as "-16777216,black;-1,white".
	 */
	public void appendTo(StringBuffer buf)
	{
		if (buf.length() > 0)
		{
			buf.append(";");
		}
		
		buf.append(String.valueOf(this.argb));
		buf.append(",");
		buf.append(this.label);
	}
	
	public String toHexString()
	{
		return toHex(argb);
	}
  
  public int getRed() {
    return argb >> 16 & 0xff;
  }

  public int getGreen() {
    return argb >> 8 & 0xff;
  }

  public int getBlue() {
    return argb >> 0 & 0xff;
  }

  public int getAlpha() {
    return argb >> 24 & 0xff;
  }

  /**
   * Drops the first character, normally the leading "#", before parsing the rest as hex.
   */
  public static int parseHex(String str) {
    return StringUtil.hexToInt(str.substring(1));
  }

  public static String toHex(int intCol) {
    byte b[] = new byte[4];

    b[0] = (byte) (intCol >> 24 & 0xff);
    b[1] = (byte) (intCol >> 16 & 0xff);
    b[2] = (byte) (intCol >> 8 & 0xff);
    b[3] = (byte) (intCol >> 0 & 0xff);

    return "#" + StringUtil.bytesToHex(b);
  }

  /**
   * Keeps the low 24 bits and puts alpha, masked to 0-255, into the top byte: col 0x80123456 with
   * alpha 0xFF gives 0xFF123456.
   */
  public static int withAlpha(int col, int transparency, int alpha)
  {
      int ret = col & 0x00FFFFFF;
      ret += (alpha & 0xFF) << 24;
      return ret;
  }
 
  /**
   * Channels must be 0-255 because they are added unmasked; r=255, g=0, b=0, alpha=255 sums to
   * 0xFFFF0000 as a long, which narrows to a negative int.
   */
  public static int packArgb(int r, int g, int b, int alpha)
  {
      return (int)(
                 (((long)(alpha)) << 24) +  
                 (((long)(r    )) << 16) +
                 (((long)(g    )) << 8 ) +
                 (((long)(b    )) << 0 )
              );
  }	
}
