package org.oscim.event;

/**
 * Stand-in for the vector map renderer (not the real library): a pointer event handed to the map.
 * Action codes as the app sends them: 0 press, 1 drag, 2 release, 5 two-finger press, 6
 * two-finger drag. Two-finger events carry the distance and angle between the fingers.
 */
public abstract class MotionEvent {
    public static final int ACTION_DOWN = 0;
    public static final int ACTION_MOVE = 1;
    public static final int ACTION_UP = 2;
    public static final int ACTION_POINTER_DOWN = 5;
    public static final int ACTION_POINTER_MOVE = 6;

    public abstract int getAction();

    public abstract int getPointerCount();

    public abstract float getX();

    public abstract float getY();

    /** Distance between two fingers (0 for one). */
    public abstract float getDistance();

    /** Angle between two fingers (0 for one). */
    public abstract float getAngle();
}
