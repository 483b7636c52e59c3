package javax.microedition.ui;

import android.graphics.Canvas;
import android.view.View;

import javax.microedition.midlet.MIDlet;

public abstract class GraphicsView extends View
{
	private Graphics a;
	
	public GraphicsView()
	{
    	super(MIDlet.a());
	}

	protected abstract void a(Graphics g);
	
	@Override 
	protected void onDraw(Canvas canvas)
	{
		// The Graphics wrapper is created once. After that it is pointed at each new canvas, size and
		// clip, so a(Graphics) always draws to the current ones.
		if (a == null)
			a = new Graphics(canvas, getWidth(), getHeight());
		else
		{
			a.canvas = canvas;
			a.width = getWidth();
			a.height = getHeight();
			a.clipRect = canvas.getClipBounds();
		}
		a(a);
	}
}
