package shared.onyx.microedition.lcdui;

/**
 * Sees a touch on the widget area before the widgets do.
 */
public interface WidgetTouchListener {
	/** Returns true when it has handled the touch at (x, y). */
	boolean handleTouch(int x, int y);
}
