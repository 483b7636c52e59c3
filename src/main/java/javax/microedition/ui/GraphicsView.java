package javax.microedition.ui;

import android.graphics.Canvas;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public abstract class GraphicsView extends View
{
	private Graphics graphics;
	
	public GraphicsView()
	{
    	super(MIDlet.a());
	}

	protected abstract void paint(Graphics g);
	
	@Override 
	protected void onDraw(Canvas canvas)
	{
		// The Graphics wrapper is created once. After that it is pointed at each new canvas, size and
		// clip, so paint(Graphics) always draws to the current ones.
		if (graphics == null)
			graphics = new Graphics(canvas, getWidth(), getHeight());
		else
		{
			graphics.canvas = canvas;
			graphics.width = getWidth();
			graphics.height = getHeight();
			graphics.clipRect = canvas.getClipBounds();
		}
		paint(graphics);
	}
}
