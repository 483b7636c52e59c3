/*
 * Draws a semi-transparent compass icon, rotated by the stored angle, at the right edge of the
 * canvas, and also serves as a click target. Its position is worked out on the first visible draw
 * after construction or after a hover, and contains tests against that box. Presses and releases
 * are never consumed.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.midlet.MIDlet;

import shared.onyx.geometry.Point;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.util.Background;

import fendelor.store.IconLoader;
import fendelor.ui.ClickTarget;

public class CompassLayer implements ClickTarget {

	private int angle;
	private Point orientation;
	private boolean positionPending = true;
	private boolean visible = true;

	private Image icon;
	protected int left, top;

	public CompassLayer() {
		positionPending = true;
		icon = IconLoader.loadIcon(IconLoader.IconLocation.CONTROLS, Background.WHITE, "comp.svg");
	}

	public void setOrientation(Point orientation) {
		this.orientation = orientation;
	}

	// Enable / disable the compass
	@Override
	public void setEnabled(boolean value) {
		visible = value;
	}

	@Override
	public boolean getEnabled() {
		return visible;
	}

	/**
	 * The hit box is icon.getWidth() by icon.getHeight() from left/top, with both edges inclusive. A hidden or
	 * iconless compass is never hit.
	 */
	public boolean contains(int x, int y) {
		return
			icon != null &&
			visible &&
			left <= x &&
			left + icon.getWidth() >= x &&
			top <= y &&
			top + icon.getHeight() >= y;
	}

	@Override
	public boolean onPress(int x, int y) {
		return false;
	}

	@Override
	public void onHover(int x, int y) {
		// A hover only marks the position stale, so contains keeps the old box until the next
		// visible draw recomputes it.
		positionPending = true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		return false;
	}
	public void setAngle(int angle) {
		this.angle = angle;
	}

	@Override
	public boolean draw(Graphics c) {
		if (!visible) return false;

		// A loaded icon is needed here. An icon 64 wide on a 480 wide canvas gives left 416.
		if (positionPending) {
			positionPending = false;

			// Aligned against c.getWidth() on the right and shifted down by the orientation's y.
			left  = c.getWidth() - icon.getWidth();
			top   = MIDlet.dpToPx(60);

			int shiftY = (orientation != null) ? (int)orientation.y : 0;
			top += shiftY; 
		}

		// Angles within two degrees of north are not drawn but still report true. A negative angle
		// leaves a negative remainder and takes the same branch.
		int truncatedAngle = angle % 360;
		if (truncatedAngle >= 358 || truncatedAngle <= 2) {
			return true;
		}

		// Only a GraphicsContext gets the icon, at alpha 208, and alpha goes back to 255 so later
		// drawing on the same canvas is opaque.
		if (c instanceof GraphicsContext) {
			c.setAlpha(208);
			if (angle != 0)
				c.setFilterBitmap(true);
			c.drawRotatedImage(icon, left, top, angle);
			if (angle != 0)
				c.setFilterBitmap(false);
			c.setAlpha(255);
		}

		return true;
	}

}
