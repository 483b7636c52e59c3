/*
 * Wraps an offscreen Image and its Graphics so that shapes drawn with a nearly transparent color
 * can get that alpha back afterwards. When the canvas is not native and a non-opaque clear alpha
 * is set, each draw call reads one image row before and after drawing. It records the first
 * changed pixel's RGB, with the current alpha, as a key color. applyColorKeys then rewrites every
 * pixel of that RGB in one pass. The static helpers draw an image and fall back to a dimmed
 * grayscale copy drawn row by row.
 */
package shared.onyx.util;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import onyx.android.AndroidPlatform;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.microedition.lcdui.Recyclable;

public class ColorKeyCanvas {

	/**
	 * Shared by all drawImageGrayscale calls and replaced only when a wider source arrives, so it
	 * can be longer than the current row.
	 */
	private static int[] rowBuffer;

	private Image image;
	private Graphics graphics;

	private GraphicsContext lcdCanvas;

	private int[] keyColors;
	private int keyCount;

	/**
	 * Alpha byte stamped onto recorded key colors; the opaque value 0xff000000 turns key tracking
	 * off in the draw methods.
	 */
	private int fillColor;

	/**
	 * True when the Graphics is a GraphicsContext that reports a native Android canvas; then draws
	 * go straight through and applyColorKeys returns the image unchanged.
	 */
	private boolean nativeBacked;

	public ColorKeyCanvas(int width, int height) {
		keyColors = new int[6];
		fillColor = 0xff000000;
		nativeBacked = false;
		image = Image.createImage(width, height);
		graphics = image.getGraphics();
		if (graphics instanceof GraphicsContext) {
			lcdCanvas = (GraphicsContext)graphics;
			nativeBacked = lcdCanvas.isAndroidCanvas();
		}
	}

	public Graphics getGraphics() {
		return graphics;
	}

	/**
	 * Uses clear color 0x1000000, which is black with alpha 1, and fills the whole image; on the
	 * tracking path this can record a key with alpha 1.
	 */
	public void reset() {
		setClearColor(0x1000000);
		drawRect(0, 0, image.getWidth(), image.getHeight());
	}

	/**
	 * Any normal color makes fillColor opaque again, so only shapes drawn after setClearColor and
	 * before setColor become keys.
	 */
	public void setColor(int color) {
		graphics.setColor(color);
		fillColor = 0xff000000;
	}

	/**
	 * Only on Android does the alpha byte reach fillColor; elsewhere fillColor stays opaque, since
	 * the constructor and setColor set nothing else, and the draw methods never track keys.
	 */
	public void setClearColor(int color) {
		if (AndroidPlatform.instance.isAndroid()) {
			fillColor = color & 0xff000000;
		}
		graphics.setColor(color);
	}

	public void drawRect(int x, int y, int width, int height) {
		if (nativeBacked || fillColor == 0xff000000) {
			graphics.fillRect((float) x, (float) y, (float) width, (float) height);
			return;
		}
		// Compares row y before and after the fill; if the fill leaves that row unchanged, for
		// example because the row already held the same ARGB, no key is added.
		int[] origCapture = readRow(y);
		graphics.fillRect((float) x, (float) y, (float) width, (float) height);
		int[] newCapture = readRow(y);
		int newColor = firstDifferentColor(origCapture, newCapture);
		if (newColor != -1) {
			addKeyColor(newColor);
		}
	}

	public void drawStyled(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (nativeBacked || fillColor == 0xff000000) {
			graphics.drawArc(x, y, width, height, startAngle, arcAngle);
			return;
		}
		// Arcs sample the row two pixels below the top of their bounding box instead of row y
		// itself.
		int captureRow = y + 2;
		int[] origCapture = readRow(captureRow);
		graphics.drawArc(x, y, width, height, startAngle, arcAngle);
		int[] newCapture = readRow(captureRow);
		int newColor = firstDifferentColor(origCapture, newCapture);
		if (newColor != -1) {
			addKeyColor(newColor);
		}
	}

	public void drawStyledFill(int x, int y, int width, int height, int startAngle, int arcAngle) {
		if (nativeBacked || fillColor == 0xff000000) {
			graphics.fillArc(x, y, width, height, startAngle, arcAngle);
			return;
		}
		int captureRow = y + 2;
		int[] origCapture = readRow(captureRow);
		graphics.fillArc(x, y, width, height, startAngle, arcAngle);
		int[] newCapture = readRow(captureRow);
		int newColor = firstDifferentColor(origCapture, newCapture);
		if (newColor != -1) {
			addKeyColor(newColor);
		}
	}

	/**
	 * Every pixel whose RGB equals a key's RGB takes that key's alpha, whatever drew it: with key
	 * 0x0100ff00, pixel 0xff00ff00 becomes 0x0100ff00. The rebuilt alpha image replaces the stored
	 * one and is returned.
	 */
	public Image applyColorKeys() {
		if (nativeBacked) {
			return (this.image);
		}
		int iw = image.getWidth();
		int ih = image.getHeight();
		int[] buf = new int[iw * ih];
        image.getRGB(buf, 0, iw,0,0, iw, ih);
		// Restore the alpha of every pixel that matches a recorded key color.
		for (int x = 0; x < buf.length; x++) {
			for (int inx = 0; inx < keyCount; inx++) {
				if ((buf[x] & 0xffffff) == (keyColors[inx] & 0xffffff)) {
					buf[x] = keyColors[inx];
				}
			}
		}
		Image image = Image.createRGBImage(buf, iw, ih, true);
		this.image = image;
		return image;
	}

	/**
	 * Keys are unique by RGB, and a repeat keeps the alpha recorded first. The array doubles when
	 * full, so the modulo index below always equals keyCount.
	 */
	private void addKeyColor(int newColor) {
		for (int inx = 0; inx < keyCount; inx++) {
			if ((newColor & 0xffffff) == (keyColors[inx] & 0xffffff)) {
				return;
			}
		}
		if (keyCount == keyColors.length) {
			int[] grown = new int[keyColors.length * 2];
			System.arraycopy(keyColors, 0, grown, 0, keyCount);
			keyColors = grown;
		}
		// firstDifferentColor strips the alpha, so the OR sets it: RGB 0x00ff00 with fillColor
		// 0x01000000 is stored as 0x0100ff00.
		keyColors[keyCount % keyColors.length] = newColor | fillColor;
		keyCount++;
	}

	private int[] readRow(int index) {
		int[] result = new int[image.getWidth()];
        image.getRGB(result, 0,image.getWidth(),0,index, image.getWidth(), 1);
		return result;
	}

	/**
	 * Compares full ARGB values but returns only the RGB part, so a result is at most 0xffffff and
	 * -1 cannot clash with a color.
	 */
	private int firstDifferentColor(int[] c1, int[] c2) {
		for (int xx = 0; xx < c1.length; xx++) {
			if (c1[xx] != c2[xx]) {
				return c2[xx] & 0xffffff;
			}
		}
		return -1;
	}

	public static Image createImage(int width, int height, boolean withAlpha) {
			return Image.createImage(width, height, withAlpha);
	}

	public static void drawImage(Graphics graphics, Image source, int x, int y, int anchor) {
		Image fxImage = null;
		// Only a Recyclable source can supply a replacement image; when a() returns null, the
		// fallback below still runs.
		if (source instanceof Recyclable) {
			fxImage = source.a();
			if (fxImage != null) {
				graphics.drawImage(fxImage, x, y, anchor);
			}
		}
		// Without a prepared image, draw a dimmed grayscale copy.
		if (fxImage == null) {
			graphics.setAlpha(170);
			drawImageGrayscale(graphics, source, x, y, anchor);
			graphics.setAlpha(255);
		}
	}

	private static void drawImageGrayscale(Graphics graphics, Image source, int x, int y, int anchor) {
		int width = source.getWidth();
		int height = source.getHeight();
		// Converts the anchor to a top-left position. Bit 0x02 moves up by half the height and
		// 0x20 by the full height. Bit 0x01 moves left by half the width and 0x08 by the full
		// width. For a 40-pixel-high image with 0x02, y drops by 20.
		if ((anchor & 0x02) > 0) {
			y -= height / 2;
		}
		else if ((anchor & 0x20) > 0) {
			y -= height;
		}
		if ((anchor & 0x01) > 0) {
			x -= width / 2;
		}
		else if ((anchor & 0x08) > 0) {
			x -= width;
		}
		if (rowBuffer == null || rowBuffer.length < width) {
			rowBuffer = new int[width];
		}
		for (int row = 0; row < height; row++) {
            source.getRGB(rowBuffer, 0,source.getWidth(),0,row, source.getWidth(), 1);
			for (int col = 0; col < width; col++) {
				int rgb = rowBuffer[col];
				// Use the green channel as gray level, keep the alpha.
				int cm = (rgb & 0xff00) >>> 8;
				// For 0x80204060 the green byte 0x40 fills all three channels and the alpha is
				// kept, giving 0x80404040.
				rowBuffer[col] = (cm << 16) + (cm << 8) + cm;
				rowBuffer[col] |= rgb & 0xff000000;
			}
			graphics.drawRGB(rowBuffer, 0, width, x, y + row, width, 1, true);
		}
	}

}
