package org.oscim.a;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the vector map renderer (not the real library): the Android view of the map
 * (MapView). It makes the map (b) on the given viewport, passes its size to the viewport and
 * turns touch events into map input. It draws nothing itself: the GL renderer is not part of
 * this stand-in.
 */
public class c_2 extends View {
    /** The map shown in this view. */
    protected final b_2 b;
    private final org.oscim.a.c.b_2 touchEncoder = new org.oscim.a.c.b_2();

    public c_2(Context context, AttributeSet attributeSet, org.oscim.f.d viewport) {
        super(context, attributeSet);
        b = new b_2(this, viewport);
    }

    /** The map. */
    public org.oscim.f.c getMap() {
        return b;
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        b.h().setScreenSize(width, height);
        b.a(true);
    }

    @Override
    public boolean onTouchEvent(android.view.MotionEvent event) {
        int action = event.getActionMasked();
        switch (action) {
        case android.view.MotionEvent.ACTION_DOWN:
            fire(touchEncoder.a(0, (int) event.getX(), (int) event.getY()));
            return true;
        case android.view.MotionEvent.ACTION_POINTER_DOWN:
        case android.view.MotionEvent.ACTION_MOVE:
            if (event.getPointerCount() > 1) {
                float x0 = event.getX(0), y0 = event.getY(0);
                float x1 = event.getX(1), y1 = event.getY(1);
                int distance = (int) Math.hypot(x1 - x0, y1 - y0);
                int angle = (int) Math.toDegrees(Math.atan2(y1 - y0, x1 - x0));
                int code = action == android.view.MotionEvent.ACTION_MOVE ? 6 : 5;
                fire(touchEncoder.a(code, 2, distance, angle, (int) ((x0 + x1) / 2), (int) ((y0 + y1) / 2)));
            } else {
                fire(touchEncoder.a(1, (int) event.getX(), (int) event.getY()));
            }
            return true;
        case android.view.MotionEvent.ACTION_POINTER_UP: {
            // the gesture goes on with the finger left on the screen
            int left = event.getActionIndex() == 0 ? 1 : 0;
            fire(touchEncoder.a(2, (int) event.getX(left), (int) event.getY(left)));
            fire(touchEncoder.a(0, (int) event.getX(left), (int) event.getY(left)));
            return true;
        }
        case android.view.MotionEvent.ACTION_UP:
        case android.view.MotionEvent.ACTION_CANCEL:
            fire(touchEncoder.a(2, (int) event.getX(), (int) event.getY()));
            return true;
        default:
            return super.onTouchEvent(event);
        }
    }

    private void fire(org.oscim.event.MotionEvent event) {
        b.f.a(null, event);
    }
}
