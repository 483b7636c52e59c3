/*
 * Callbacks for a view's resize, pointer press, drag and release, graphics events, and scroll
 * requests.
 */
package shared.onyx.menu;

import javax.microedition.ui.Graphics;

public interface InputHandler {
	void onResize(int width, int height);

	boolean onDrag(int x, int y, int dx, int dy);

	boolean onEvent(Graphics g);

	boolean onPress(int x, int y);

	boolean onRelease(int x, int y);

	int scrollBy(int xo, int yo);
}
