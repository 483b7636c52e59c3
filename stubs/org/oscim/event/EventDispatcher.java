package org.oscim.event;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the vector map renderer (not the real library): hands each pointer event to the
 * registered listeners in the order they were added.
 */
public class EventDispatcher {
    private final CopyOnWriteArrayList<InputListener> listeners = new CopyOnWriteArrayList<InputListener>();

    public void add(InputListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void remove(InputListener listener) {
        listeners.remove(listener);
    }

    /** Fires an event to every listener. */
    public void a(Object event, MotionEvent motionEvent) {
        for (InputListener listener : listeners) {
            listener.onInputEvent(event, motionEvent);
        }
    }
}
