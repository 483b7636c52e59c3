/*
 * Draws a frame supplied by the subclass's renderFrame, either straight to the target graphics or,
 * with caching on, from images rendered once at the first call's size. A focused image is kept
 * only when built with highlight on; clear drops both images so the next cached draw renders them
 * again.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

public abstract class CachedSprite
{
	private boolean hasHighlight;
	private Image normalImage;
	private Image focusedImage;
	private static boolean cachingEnabled = false;

	public CachedSprite(boolean hl)
	{
		this.hasHighlight = hl;
	}

	public void clear()
	{
		this.normalImage = null;
		this.focusedImage = null;
	}

	public void draw(boolean focused, Graphics g, int x, int y, int w, int h)
	{
		Image img = null;
		try
		{
			// Without caching the frame is rendered directly; otherwise it is rendered once into images
			if(!cachingEnabled)
				this.renderFrame(x, y, focused, g);
			else
			{
				img = this.normalImage;
				Image hl = this.focusedImage;
				if(img == null)
				{
					img = Image.createImage(w, h);
					this.renderFrame(0, 0, false, img.getGraphics());
					if(this.hasHighlight)
					{
						hl = Image.createImage(w, h);
						this.renderFrame(0, 0, true, hl.getGraphics());
					}
					this.normalImage = img;
					this.focusedImage = hl;
				}
				if(focused && hl != null)
					g.drawImage(hl, x, y, 20);
				else
					g.drawImage(img, x, y, 20);
			}
		}
		catch(Exception err)
		{
			// Any failure drops the cache so the next draw rebuilds it.
			this.normalImage = null;
			this.focusedImage = null;
		}
	}

	protected abstract void renderFrame(int x, int y, boolean focused, Graphics g);
}
