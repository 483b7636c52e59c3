package org.oscim.event;

/**
 * Stand-in for the vector map renderer (not the real library): receives the map's pointer events.
 */
public interface InputListener {
    void onInputEvent(Object event, MotionEvent motionEvent);
}
