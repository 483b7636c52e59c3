package javax.microedition.ui;

import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws one line of text centred in the view, with an optional background fill.
 */
public class LabelView extends GraphicsView
{
	private int backgroundColor = 0;
	private int textColor = 0xFF000000;
	private int leading = 0;
	private String text;
	private Rect textBounds = new Rect();
	private Font font = new Font(Typeface.DEFAULT, 30, false);
	private int[] i = new int[] { -99999, -99999 };
	private String maskedText;
	private Font k;
	private String measuredText;
	private boolean measureMasked = true;
	 
	@Override
	protected void paint(Graphics g)
	{
		// The fill is painted only when the colour's alpha byte is nonzero. The default
		// backgroundColor of 0 paints none.
		if ((backgroundColor & 0xFF000000) != 0)
		{
			g.setColor(backgroundColor);
			g.fillRect(0.0F, 0.0F, getWidth(), getHeight());
		}
		g.setColor(textColor);
		g.setFont(font);
		g.drawStringTracked(text, 
			getWidth() / 2, getHeight() / 2,
			3, 
			null, 0, 0, textBounds);
		g.font.setColor(g.paint.getColor());
	}

	// Replaces every digit and the first minus sign with '0'; other characters are kept.
	private String maskDigits(String text)
	{
		int length = text.length();
		StringBuffer buffer = new StringBuffer();
		boolean first = true;
		for (int i = 0; i < length; i++)
		{
			char ch = text.charAt(i);
			char normalized = '0';
			if ('0' > ch || ch > '9')
				if (first && ch == '-')
					first = false;
				else
					normalized = ch;
			buffer.append(normalized);
		}
		return buffer.toString();
	}
	
	public void setTextSize(int size)
	{
		font = new Font(Typeface.DEFAULT, size, false);
		if (text != null)
			updateTextBounds();
		requestLayout();
		super.postInvalidate();
	}

	// No-op setters.
	@Override
	public void setPadding(int left, int top, int right, int bottom) { }
	public void setGravity(int gravity) { }
	public void setIncludeFontPadding(boolean b) { }
	
	private void updateTextBounds()
	{
		String textRef;
		// When measureMasked is set, the text is measured with its digits replaced, so the width
		// does not change as the digits do. For example, "-12.5" is measured as "000.0".
		if (measureMasked)
			textRef = maskedText;
		else
			textRef = text;
		if (measuredText == null || !measuredText.equals(textRef) || font != k)
		{
			font.getTextBounds(textRef, 0, textRef.length(), textBounds);
			// Adds leading of a tenth of the text height. A height of 30 gives 3.
			leading = (int)((textBounds.bottom - textBounds.top) * .1);
			measuredText = textRef;
		}
	}
	
	public int getLineHeight()
	{
		return textBounds.bottom - textBounds.top + leading;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = textBounds.bottom - textBounds.top + leading;
		// The width adds a 50 px margin to the text bounds.
		this.setMeasuredDimension(textBounds.right - textBounds.left + 50, height);
	}
	
	public void setTextColor(int color)
	{
		textColor = color;
		super.postInvalidate();
	}
	
	public void setText(String text)
	{
		this.text = text;	
		this.maskedText = maskDigits(text);
		updateTextBounds();
		requestLayout();
		super.postInvalidate();
	}
	
	public String getText()
	{
		return text;
	}
}
