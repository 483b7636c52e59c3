package app.map3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import org.oscim.f.d;

import shared.onyx.microedition.lcdui.ScreenCallbacks;

public class MapControlView extends org.oscim.a.c_2 implements ScreenCallbacks {
    public MapControlView(Context context, d mapPosition) {
        this(context, null, mapPosition);
    }

    public MapControlView(Context context, AttributeSet attributeSet, d mapPosition) {
        super(context, attributeSet, mapPosition);
    }

    /**
     * One encoder per view, reused for every synthetic event.
     */
    protected final org.oscim.a.c.b_2 eventEncoder = new org.oscim.a.c.b_2();

    @Override
    public boolean isSuspended() {
        return !isEnabled();
    }

    /**
     * Pointer input enters only through these methods; the distance/angle variants pass the extra
     * value 2. Release with distance uses code 2, the same as single-point release.
     */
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
        b.f.a(null, twoFingers(2, x1, y1, x2, y2));
    }

    /**
     * The two-finger event of the two points: their distance, the angle of the line between them
     * in degrees, and their centre.
     */
    private org.oscim.event.MotionEvent twoFingers(int action, int x1, int y1, int x2, int y2) {
        int distance = (int) Math.sqrt((double) (x2 - x1) * (x2 - x1) + (double) (y2 - y1) * (y2 - y1));
        int angle = (int) Math.toDegrees(Math.atan2(y2 - y1, x2 - x1));
        return eventEncoder.a(action, 2, distance, angle, (x1 + x2) / 2, (y1 + y2) / 2);
    }

    @Override
    public int getLayerZPosition() {
        return 0;
    }

    @Override
    public boolean onTouchEvent(MotionEvent touchEvent) {
        // Returning false leaves platform touch events unconsumed by this view.
        return false;
    }
}
