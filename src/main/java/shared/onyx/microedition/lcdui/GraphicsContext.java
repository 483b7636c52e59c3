package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Image;

import onyx.draw.MatrixWrapper;
import onyx.draw.PathCanvas;

/**
 * The drawing operations of a graphics context (javax.microedition.ui.Graphics) that work on its
 * transform, paint and images.
 */
public interface GraphicsContext {
	/** Sets the colour from red, green, blue and alpha, each 0 to 255. */
	void setColor(int r, int g, int b, int a);

	/** Strokes the path. */
	void drawPath(PathCanvas path);

	/** Sets the stroke width and returns the previous one. */
	float setStrokeWidth(float width);

	void setAlpha(int alpha);

	/** Draws text of the given size rotated by degrees about the anchor point. */
	void drawRotatedString(String text, int textSize, int x, int y, int degrees, int anchor);

	void drawScaledImage(Image image, int left, int top, int right, int bottom, boolean filter);

	/** Draws the image rotated about its centre. */
	void drawRotatedImage(Image image, int x, int y, int angle);

	void zoom(float zoom);

	/** Rotates about the centre. */
	void rotate(float angle);

	void save();

	void restore();

	/** Filters bitmaps while scaling or rotating them. */
	void setFilterBitmap(boolean filter);

	MatrixWrapper getTransform();

	void setTransform(MatrixWrapper m);

	boolean isAndroidCanvas();
}
