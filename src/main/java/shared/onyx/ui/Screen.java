/*
 * Declares a screen painted onto a Graphics that also answers key and pointer queries, rectangle
 * and point hit tests, layout and state resets, tile count, duration, payload and level index, and
 * can be disposed.
 */
package shared.onyx.ui;

import javax.microedition.ui.Graphics;

import shared.onyx.microedition.lcdui.ScreenCallbacks;

public interface Screen extends ScreenCallbacks {

    void paint(Graphics canvas);

    boolean isKeyDown(int keyCode);

    boolean hitTest(int x, int y);

    boolean intersectsRect(int x, int y, int width, int height);

    boolean isPointInside(int x, int y);

    boolean containsRect(int x, int y, int width, int height);

    boolean isKeyReleased(int keyCode);

    boolean handlePointer(int x, int y);

    boolean isRectVisible(int x, int y, int width, int height);

    void setKeyState(int keyCode);

    boolean isPointerPressed(int x, int y);

    void invalidateLayout();

    void clearState();

    void refresh();

    int getTileCount();

    int getDuration();

    Object getPayload();

    int getLevelIndex();

    void dispose();
}
