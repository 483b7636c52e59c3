package javax.microedition.ui;

import android.graphics.Paint;
import android.graphics.Typeface;

public final class Font extends Paint
{
	public static int smallSize = 12;
	public static int mediumSize = 16;
	public static int largeSize = 24;
	private static Font defaultFont = new Font(Typeface.DEFAULT, 12, false);

	/**
	 * 3 and 2 select the larger size sets; any other value resets to 12/16/24. The default font
	 * then uses the new small size.
	 */
	public static void setScale(int scale)
	{
		if (scale == 3)
		{
			smallSize = 34;
			mediumSize = 48;
			largeSize = 60;
		}
		else if (scale == 2)
		{
			smallSize = 24;
			mediumSize = 32;
			largeSize = 40;
		}
		else
		{
			smallSize = 12;
			mediumSize = 16;
			largeSize = 24;
		}

		defaultFont = new Font(Typeface.DEFAULT, smallSize, false);
	}

	public Font(Typeface font, int size, boolean underline)
	{
		super(Paint.ANTI_ALIAS_FLAG);
		setTypeface(font);
		setTextSize(size);
		setUnderlineText(underline);
	}

	public int charWidth(char ch)
	{
		return (int)measureText(new char[]{ch}, 0, 1);
	}

	public int getHeight()
	{
		// Passing the metrics object returns the recommended line spacing.
		return getFontMetricsInt(getFontMetricsInt());
	}

	public int stringWidth(String s)
	{
		return (int) measureText(s);
	}

	public static Font createWithSize(int size)
	{
		return new Font(Typeface.DEFAULT, size, false);
	}

	public static Font getFont(int face, int style, int size)
	{
		Typeface base = Typeface.SANS_SERIF;
		// Face 0 is the default, 32 is monospace, and 64 or any other value is sans serif.
		if (face == 0)
			base = Typeface.DEFAULT;
		else if (face == 32)
			base = Typeface.MONOSPACE;
		else if (face == 64)
			base = Typeface.SANS_SERIF;

		// style bits: 1 bold, 2 italic, 4 underlined
		int faceStyle = Typeface.NORMAL;
		if ((style & 1) != 0)
			faceStyle |= Typeface.BOLD;
		if ((style & 2) != 0)
			faceStyle |= Typeface.ITALIC;
		boolean underline = (style & 4) != 0;
		// size must equal one of the current sizes, otherwise the text size is 0. For example,
		// after setScale(2), 32 is kept but 16 gives 0.
		int actualSize = 0;
		if (size == smallSize)
			actualSize = smallSize;
		else if (size == mediumSize)
			actualSize = mediumSize;
		else if (size == largeSize)
			actualSize = largeSize;
		return new Font(Typeface.create(base, faceStyle), actualSize, underline);
	}

	public static Font getDefault()
	{
		return defaultFont;
	}
}
