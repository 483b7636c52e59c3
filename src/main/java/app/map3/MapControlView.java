/*
 * Adapts the Screen callbacks of the layered canvas into map touch input. Several Screen query
 * methods act as event sinks. hitTest, handlePointer and isPointInside send a press, drag and
 * release. The three rect methods send the two-finger versions, reading width and height as the
 * second point. Every event is encoded by the one shared eventEncoder and handed to b.f.a with a
 * null first argument. onTouchEvent declines Android touches, so input reaches the map only
 * through these Screen calls. getTileCount and getLevelIndex report the view's height and width.
 */
package app.map3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.oscim.f.d;

import javax.microedition.ui.Graphics;

import shared.onyx.ui.Screen;

/**
 * The vector map's own view as a layer of the layered canvas: its payload is the view itself, it
 * paints itself, and the canvas's pointer events are fed into the map as touch events.
 */
public class MapControlView extends org.oscim.a.c_2 implements Screen {
    public MapControlView(Context context, d mapPosition) {
        this(context, null, mapPosition);
    }

    public MapControlView(Context context, AttributeSet attributeSet, d mapPosition) {
        super(context, attributeSet, mapPosition);
    }

    /**
     * One encoder serves all six event methods, so each event is built from the same instance.
     */
    protected final org.oscim.a.c.b_2 eventEncoder = new org.oscim.a.c.b_2();

    @Override
    public boolean isSuspended() {
        // A disabled view reports itself suspended to the canvas.
        return !isEnabled();
    }

    public void press(int x, int y) {
        b.f.a(null, eventEncoder.a(0, x, y));
    }

    public void drag(int x, int y) {
        b.f.a(null, eventEncoder.a(1, x, y));
    }

    public void release(int x, int y) {
        b.f.a(null, eventEncoder.a(2, x, y));
    }

    public void multiPress(int x1, int y1, int x2, int y2) {
        b.f.a(null, twoFingers(5, x1, y1, x2, y2));
    }

    public void multiDrag(int x1, int y1, int x2, int y2) {
        b.f.a(null, twoFingers(6, x1, y1, x2, y2));
    }

    public void multiRelease(int x1, int y1, int x2, int y2) {
        // The two-finger release passes the same action code as the single-finger release.
        b.f.a(null, twoFingers(2, x1, y1, x2, y2));
    }

    /**
     * The two-finger event of the two points: their distance, the angle of the line between them
     * in degrees, and their centre.
     */
    private org.oscim.event.MotionEvent twoFingers(int action, int x1, int y1, int x2, int y2) {
        // The first factor is cast to double, so squaring large coordinate gaps cannot overflow
        // int. For (0,0) and (30,40) the distance is 50.
        int distance = (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
        // atan2 gives -180..180 degrees, truncated toward zero. The same points give 53, and the
        // centre is (15,20).
        int angle = (int) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        return eventEncoder.a(action, 2, distance, angle, (x1 + x2) / 2, (y1 + y2) / 2);
    }

    @Override
    public int getLayerZPosition() {
        return 0;
    }

    @Override
    public void paint(Graphics canvas) {
    }

    @Override
    public boolean hitTest(int x, int y) {
        // Each sink returns true, so the canvas treats every pointer as taken by the map.
        press(x, y);
        return true;
    }

    @Override
    public boolean handlePointer(int x, int y) {
        drag(x, y);
        return true;
    }

    @Override
    public boolean isPointInside(int x, int y) {
        release(x, y);
        return true;
    }

    @Override
    public boolean intersectsRect(int x, int y, int width, int height) {
        // Here width and height carry the second finger's x and y, not a size.
        multiPress(x, y, width, height);
        return true;
    }

    @Override
    public boolean isRectVisible(int x, int y, int width, int height) {
        multiDrag(x, y, width, height);
        return true;
    }

    @Override
    public boolean containsRect(int x, int y, int width, int height) {
        multiRelease(x, y, width, height);
        return true;
    }

    @Override
    public boolean isPointerPressed(int x, int y) {
        return false;
    }

    @Override
    public boolean isKeyDown(int keyCode) {
        return false;
    }

    @Override
    public boolean isKeyReleased(int keyCode) {
        return false;
    }

    @Override
    public void setKeyState(int keyCode) {
    }

    @Override
    public void invalidateLayout() {
    }

    @Override
    public void clearState() {
    }

    @Override
    public void refresh() {
        // postInvalidate only schedules a redraw and may be called off the UI thread.
        postInvalidate();
    }

    @Override
    public int getTileCount() {
        // Callers such as MapMenuButton read these as the view height and width.
        return getHeight();
    }

    @Override
    public int getLevelIndex() {
        return getWidth();
    }

    @Override
    public int getDuration() {
        return 0;
    }

    @Override
    public Object getPayload() {
        // The payload is the view itself, so the canvas can reach the map view through the layer.
        return this;
    }

    @Override
    public void dispose() {
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        // Returning false leaves Android touch events unhandled here.
        return false;
    }
}
