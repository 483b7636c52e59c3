/*
 * Provides static drawing helpers over Graphics, plus a tilted perspective view. configure stores
 * the view center, scale and a perspective height in static fields. applyPerspective then saves
 * the canvas and concatenates a camera tilt, and restoreTransform restores the canvas. Both check
 * the same -1 sentinel, so they stay balanced as long as configure is not first called between
 * them.
 */
package onyx.draw;

import android.graphics.Camera;
import android.graphics.Matrix;

import javax.microedition.ui.Graphics;
import javax.microedition.midlet.MIDlet;

public class ViewTransform {
	/**
	 * Only perspectiveHeight starts at -1; that value marks that configure has not run.
	 */
	private static int centerX, centerY, perspectiveHeight = -1;

	private static float scale = -1;

	private static Camera camera = new Camera();

	public static void setColor( final Graphics g, final int color) {
		g.setColor(color);
	}

	public static void drawString( final Graphics g, final String text, final int x, final int y, final int anchor, final int width, final int align) {
		g.drawRotatedString(text, x, y, anchor, width, align);
	}

	public static void translateTo( final Graphics g, final int x, final int y) {
		g.b(x, y);
	}

	public static void configure( final int width, final int height, final int bgColor) {
		centerX = width / 2;
		centerY = height / 2;
		scale = 1.3f;

		// Height 800 gives centerY 400 and a perspectiveHeight of 400/1.7, truncated to 235.
		// Height 320 gives 160/1.2, or 133.
		if(height > 400) {
			perspectiveHeight = (int)(centerY / 1.7f);
		}
		else {
			perspectiveHeight = (int)(centerY / 1.2f);
		}
	}

	public static void reset( final Graphics g) {
		g.reset();
	}

	public static void resetState( final Graphics g) {
	}

	public static void setAntiAlias( final Graphics g, final boolean flag) {
		g.paint.setAntiAlias(flag);
	}

	public static int scaleDimension( final Graphics g, final int value) {
		return (int)g.setStrokeWidth((float)value);
	}

	public static void drawRoundRect( final Graphics g, final int x, final int y, final int width, final int height, final int arcWidth) {
		g.drawLine(x, y, width, height, arcWidth);
	}

	public static void applyPerspective( final Graphics g) {
		if(perspectiveHeight != -1) {
			// The contents of this matrix are replaced by the camera matrix below.
			Matrix matrix = g.canvas.getMatrix();

			g.canvas.save();

			camera.save();

			// Only the 30 degree tilt about the X axis has an effect. Camera save and restore
			// leave the shared Camera's state unchanged between calls.
			camera.rotateZ(0.0f);
			camera.rotateY(0.0f);
			camera.rotateX(30.0f);
			camera.translate(0.0f, 0.0f, -1.0f);
			camera.getMatrix(matrix);

			camera.restore();

			// The view center is moved to the origin before the tilt, and the result is scaled by
			// 1.3. The origin is then placed at (centerX, perspectiveHeight).
			matrix.preTranslate(-centerX, -centerY);
			matrix.postScale(scale, scale);
			matrix.postTranslate(centerX, perspectiveHeight);

			g.canvas.concat(matrix);
		}
	}

	public static void restoreTransform( final Graphics g) {
		if(perspectiveHeight != -1) {
			g.canvas.restore();
		}
	}

	/*
	 * The same wrappers under the names the map layers use.
	 */
	public static void setAntialias( final Graphics g, final boolean flag) {
		setAntiAlias(g, flag);
	}

	public static void setPerspective( final Graphics g, final boolean flag) {
		setAntiAlias(g, flag);
	}

	public static void enableTransform( final Graphics g, final boolean flag) {
		setAntiAlias(g, flag);
	}

	public static void beginTranslation( final Graphics g, final int x, final int y) {
		translateTo(g, x, y);
	}

	public static void endTranslation( final Graphics g) {
		reset(g);
	}

	public static void endTransform( final Graphics g) {
		reset(g);
	}

	public static void resetTransform( final Graphics g) {
		reset(g);
	}

	public static void begin( final Graphics g) {
		resetState(g);
	}

	public static void end( final Graphics g) {
		reset(g);
	}

	public static void initialize() {
		MIDlet.hapticFeedback();
	}
}
