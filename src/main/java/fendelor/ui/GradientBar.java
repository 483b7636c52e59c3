/*
 * Paints a horizontal bar in one ARGB colour. It uses a solid rectangle, translucent 8-pixel bands
 * drawn from a cached pixel array, or, for rounded bars taller than four bands, a gradient top
 * piece, a filled middle and a bottom piece cut from the top. paint saves and restores the
 * graphics colour. The pixel array is reused across calls while its length matches and its first
 * pixel already holds the colour.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import onyx.draw.ViewTransform;

public class GradientBar {

	/**
	 * Row height of one band in pixels; every band and gradient size is a multiple of it.
	 */
	private static int bandHeight = 8;
	private static boolean useCache = true;
	private Image topBand, bottomBand;
	private int height;
	private boolean rounded, solid;
	private int color = 0xffffffff;

	/**
	 * Pixel buffer shared by the flat and gradient paths; each path reallocates it when the length
	 * doesn't match.
	 */
	private int [] bands;
	
	public GradientBar(boolean rounded, boolean solid) {
		this.rounded = rounded;
		this.solid = solid;
	}
	
	public int getHeight() {
		return height;
	}
	
	public void setColor(int color) {
		this.color = color;
	}
	
	/**
	 * step is the bar width, so one band holds bandHeight rows of width pixels; for example, width
	 * 100 gives 800 ints. The buffer is refilled only when its first pixel differs from color.
	 */
	private void fillBands(int color, int step, int h) {
		if ( step == 0 ) {
			return;
		}
		if ( bands == null || bands.length != bandHeight * step ) {
			bands = new int[bandHeight * step];		
		}
		if ( color != bands[0] && step != 0 ) {
			for (int i = 0;i < bands.length;i++) {
				bands[i] = color;
			}
		}		
	}
	
	private void buildGradient(int color, int width, int height) {
		int bandCount = 2 * bandHeight;
		int i = this.bandHeight;
		int os = 0;
		if ( bands == null || bands.length != bandCount * width) {
			bands = new int[bandCount * width];		
		}		
		// Returns early when the first pixel already holds color, which keeps topBand and
		// bottomBand from the earlier call.
		if ( color == bands[0] ) {
			return;
		}
		// fill target pixels
		for (int t = 0;t < this.bandHeight;t++) {
			for (int u = 0;u < width;u++) {
				bands[u + width * t] = color;
			}
		}
		// For an alpha of 0x80, step is 0x7f000000 >>> 3 = 0x0fe00000. After masking, row os 1
		// adds 0x0f000000, which lifts alpha to 0x8f, and row os 7 reaches 0xef.
		int step = 0xff000000 - (color & 0xff000000); //generate step
		step = step >>> 3;
		
		int band = 8;
		
		
		// fill in remaining rows with a stepped alpha
		while ( i < bandCount ) {
			int make = step * os & 0xff000000;
			make += color;
			
			i++;	
			for (int u = 0;u < width;u++) {				
				bands[u + band * width] = make;		
			}
			
			os++;
			band++;
		}		
		// create top and bottom pieces
		topBand = Image.createRGBImage(this.bands, width, bandCount, true);
		// The bottom piece is cut from the top image with transform 3 rather than computed again.
		bottomBand = Image.createImage(this.topBand, 0, 0, width, bandCount, 3);
	}

	public void paint(Graphics g, int x, int y, int width, int height) {
		int cache = g.getColor();
		this.height = height;
		if ( this.solid) {// just draw
			ViewTransform.setColor(g, color);
			g.fillRect((float) x, (float) y, (float) width, (float) height);
		}
		else if ( useCache) {
			g.setColor(color & 0x00ffffff);
			
			// A bar starting above the screen skips the bands and fills only its visible rows from
			// 0 without alpha. For example, y -10 with height 30 fills 20 rows.
			if ( y < 0) {
				if ( y + height > 0) {
					g.setColor(color & 0x00ffffff);
					g.fillRect((float) x, (float) 0, (float) width, (float) (y + height));
				}
				g.setColor(cache);
				return;// starts above top of screen
			}
			
			// For example, height 30 gives 3 full bands and a 6-row remainder. Rounded bars use
			// the gradient only from 5 bands, that is height 40, upward.
			int band = height / bandHeight;
			if ( !rounded || band <= 4 ) {
				// The mask caps alpha at 0xc0; for example, 0xff336699 becomes 0xc0336699.
				fillBands(0xc0ffffff & color, width, height);
				for (int i = 0;i < band;i++) {
					g.drawRGB(bands, 0, width, x, y + bandHeight * i, width, bandHeight,true);
				}
				int remainder = height % bandHeight;
				if ( remainder != 0){					
					g.drawRGB(bands, 0, width, x, y + bandHeight * band, width, remainder,true);
				}
				
			}else {
				this.buildGradient(color, width, height);
				g.drawImage(topBand, x, y, 20);
				// The middle fill leaves 2 band heights at the top and 2 at the bottom, where the
				// top and bottom pieces are drawn.
				g.fillRect((float) x, (float) (y + bandHeight * 2), (float) width, (float) (height - bandHeight * 4));
				g.drawImage(bottomBand, x, y + height - bandHeight * 2, 20);
			}
		}
		else {// no image cache to hold
			// Drops the buffer and paints a plain rectangle with the alpha bits removed.
			bands = null;
			g.setColor(color & 0x00ffffff);
			g.fillRect((float) x, (float) y, (float) width, (float) height);
		}
		g.setColor(cache);
	}
}
