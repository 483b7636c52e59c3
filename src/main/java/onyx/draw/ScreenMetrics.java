/*
 * Holds the CanvasView as a Layoutable and answers display size queries from it. The three change
 * notifications have empty bodies.
 */
package onyx.draw;

import javax.microedition.ui.CanvasView;

import shared.onyx.microedition.lcdui.Layoutable;

public class ScreenMetrics {
	private Layoutable display;

	public ScreenMetrics( final CanvasView painter) {
		display = painter;
	}

	public void onSizeChanged( final int rotation, final int baseSize) {
	}

	public void onLayoutChanged( final int screenHeight, final int screenWidth) {
	}

	public float getDisplayWidth() {
		return display.getWeight();
	}

	public float getDisplayHeight() {
		return display.getScale();
	}

	public void onScaleChanged( final int scale, final int baseAdjustment) {
	}
}
