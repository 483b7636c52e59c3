package javax.microedition.ui;

import android.graphics.Rect;
import android.graphics.Typeface;

/**
 * Draws one line of text centred in the view, with an optional background fill.
 */
public class LabelView extends GraphicsView
{
	private int b = 0;
	private int c = 0xFF000000;
	private int f = 0;
	private String a;
	private Rect e = new Rect();
	private Font h = new Font(Typeface.DEFAULT, 30, false);
	private int[] i = new int[] { -99999, -99999 };
	private String d;
	private Font k;
	private String j;
	private boolean g = true;
	 
	@Override
	protected void paint(Graphics g)
	{
		// The fill is painted only when the colour's alpha byte is nonzero. The default b of 0
		// paints none.
		if ((b & 0xFF000000) != 0)
		{
			g.setColor(b);
			g.fillRect(0.0F, 0.0F, getWidth(), getHeight());
		}
		g.setColor(c);
		g.setFont(h);
		g.drawStringTracked(a, 
			getWidth() / 2, getHeight() / 2,
			3, 
			null, 0, 0, e);
		g.font.setColor(g.paint.getColor());
	}

	// Replaces every digit and the first minus sign with '0'; other characters are kept.
	private String a(String text)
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
		h = new Font(Typeface.DEFAULT, size, false);
		if (a != null)
			a();
		requestLayout();
		super.postInvalidate();
	}

	// No-op setters.
	@Override
	public void setPadding(int left, int top, int right, int bottom) { }
	public void setGravity(int gravity) { }
	public void setIncludeFontPadding(boolean b) { }
	
	private void a()
	{
		String textRef;
		// When g is set, the text is measured with its digits replaced, so the width does not
		// change as the digits do. For example, "-12.5" is measured as "000.0".
		if (g)
			textRef = d;
		else
			textRef = a;
		if (j == null || !j.equals(textRef) || h != k)
		{
			h.getTextBounds(textRef, 0, textRef.length(), e);
			// Adds leading of a tenth of the text height. A height of 30 gives 3.
			f = (int)((e.bottom - e.top) * .1);
			j = textRef;
		}
	}
	
	public int getLineHeight()
	{
		return e.bottom - e.top + f;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		int height = e.bottom - e.top + f;
		// The width adds a 50 px margin to the text bounds.
		this.setMeasuredDimension(e.right - e.left + 50, height);
	}
	
	public void setTextColor(int color)
	{
		c = color;
		super.postInvalidate();
	}
	
	public void setText(String text)
	{
		this.a = text;	
		this.d = a(text);
		a();
		requestLayout();
		super.postInvalidate();
	}
	
	public String getText()
	{
		return a;
	}
}
