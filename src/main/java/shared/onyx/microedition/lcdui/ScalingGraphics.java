package shared.onyx.microedition.lcdui;

import android.graphics.Canvas;

import javax.microedition.ui.Graphics;

/**
 * Draws through an attached graphics context with everything scaled by scale from the top-left
 * corner: at scale 2 a point drawn at (10, 5) lands on (20, 10).
 */
public class ScalingGraphics
{
	/**
	 * The canvas that holds the current scaling and the save count to restore to; shared by all
	 * instances, so scalings never stack on one canvas.
	 */
	private static Canvas scaledCanvas;
	private static int restoreCount;

	public float scale = 1.0f;
	private Graphics graphics;

	public void attach(Graphics graphics)
	{
		this.graphics = graphics;
	}

	/**
	 * Returns the attached graphics with its canvas scaled. A scaling left on the same canvas by an
	 * earlier call is taken off first; the scaling stays until the next call or until the canvas
	 * state is restored.
	 */
	public Graphics getGraphics()
	{
		Canvas canvas = graphics.canvas;
		synchronized (ScalingGraphics.class)
		{
			if (canvas == scaledCanvas && canvas.getSaveCount() > restoreCount)
			{
				canvas.restoreToCount(restoreCount);
			}
			scaledCanvas = canvas;
			restoreCount = canvas.save();
		}
		canvas.scale(scale, scale);
		return graphics;
	}
}
