package org.oscim.f;

import org.oscim.event.EventDispatcher;
import org.oscim.event.InputListener;
import org.oscim.event.MotionEvent;

/**
 * Stand-in for the vector map renderer (not the real library): the map. It owns the viewport
 * (h()), the layers (i()), the base vector tile layer and the theme, and takes pointer input
 * through f: one finger pans, two fingers pan and scale. Drawing is left to the platform map
 * (a(boolean) and d() ask it for a frame).
 */
public abstract class c {
    /** Pointer input of the map. */
    public final EventDispatcher f = new EventDispatcher();

    private final d viewport;
    private final b_2 layers;
    private org.oscim.g.f theme = org.oscim.g.f.DEFAULT;
    private org.oscim.e.b.b.b_2 baseLayer;

    protected c(d viewport) {
        this.viewport = viewport;
        this.layers = new b_2(this);
        f.add(new Gestures());
    }

    /** Asks for the map to be brought up to date; redraw also asks for a new frame. */
    public abstract void a(boolean redraw);

    /** Asks for a new frame. */
    public abstract void d();

    /** The viewport. */
    public d h() {
        return viewport;
    }

    /** The layers. */
    public b_2 i() {
        return layers;
    }

    /** Screen width in pixels. */
    public int b() {
        return (int) viewport.getWidth();
    }

    /** Screen height in pixels. */
    public int c() {
        return (int) viewport.getHeight();
    }

    /** A copy of the current map position. */
    public org.oscim.c.f g() {
        org.oscim.c.f position = new org.oscim.c.f();
        viewport.getMapPosition(position);
        return position;
    }

    /** Copies the current map position into out. */
    public boolean b(org.oscim.c.f out) {
        return viewport.getMapPosition(out);
    }

    /** Moves the map to the position. */
    public void a(org.oscim.c.f position) {
        viewport.a(position);
        a(true);
    }

    /**
     * Makes a vector tile layer on the tile source (opening it) and puts it first among the
     * layers as the base map.
     */
    public org.oscim.e.b.b.b_2 a(org.oscim.h.d tileSource) {
        org.oscim.e.b.b.b_2 layer = new org.oscim.e.b.b.b_2(this);
        layer.setTileSource(tileSource);
        layer.setTheme(theme);
        if (baseLayer != null) {
            layers.remove(baseLayer);
        }
        baseLayer = layer;
        layers.add(0, layer);
        return layer;
    }

    /** Sets the render theme of the map and its base layer. */
    public void a(org.oscim.g.f newTheme) {
        theme = newTheme;
        if (baseLayer != null) {
            baseLayer.setTheme(newTheme);
        }
        a(true);
    }

    /** The render theme set last (DEFAULT at first). */
    public org.oscim.g.f getTheme() {
        return theme;
    }

    /** The base vector tile layer, or null before one is set. */
    public org.oscim.e.b.b.b_2 getBaseLayer() {
        return baseLayer;
    }

    /** Pans and scales the viewport from the pointer events. */
    private class Gestures implements InputListener {
        private boolean down;
        private float lastX;
        private float lastY;
        private float lastDistance;

        @Override
        public void onInputEvent(Object event, MotionEvent e) {
            switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                down = true;
                lastX = e.getX();
                lastY = e.getY();
                lastDistance = e.getDistance();
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_POINTER_MOVE:
                if (!down) {
                    break;
                }
                viewport.a(e.getX() - lastX, e.getY() - lastY);
                if (e.getPointerCount() > 1 && lastDistance > 0 && e.getDistance() > 0) {
                    viewport.a(e.getDistance() / lastDistance, e.getX() - b() / 2f,
                            e.getY() - c() / 2f);
                }
                lastX = e.getX();
                lastY = e.getY();
                lastDistance = e.getDistance();
                a(true);
                break;
            case MotionEvent.ACTION_UP:
                down = false;
                lastDistance = 0;
                break;
            default:
                break;
            }
        }
    }
}
