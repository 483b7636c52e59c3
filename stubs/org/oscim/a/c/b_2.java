package org.oscim.a.c;

import org.oscim.event.MotionEvent;

/**
 * Stand-in for the vector map renderer (not the real library): an Android pointer event encoded
 * for the map. One instance is refilled and returned by each a(...) call.
 */
public class b_2 extends MotionEvent {
    private int action;
    private int pointerCount;
    private float x;
    private float y;
    private float distance;
    private float angle;

    public b_2() {
    }

    /** A one-finger event at x, y. */
    public MotionEvent a(int action, int x, int y) {
        return a(action, 1, 0, 0, x, y);
    }

    /** An event with the given finger count, finger distance and angle, centred at x, y. */
    public MotionEvent a(int action, int pointerCount, int distance, int angle, int x, int y) {
        this.action = action;
        this.pointerCount = pointerCount;
        this.distance = distance;
        this.angle = angle;
        this.x = x;
        this.y = y;
        return this;
    }

    @Override
    public int getAction() {
        return action;
    }

    @Override
    public int getPointerCount() {
        return pointerCount;
    }

    @Override
    public float getX() {
        return x;
    }

    @Override
    public float getY() {
        return y;
    }

    @Override
    public float getDistance() {
        return distance;
    }

    @Override
    public float getAngle() {
        return angle;
    }
}
