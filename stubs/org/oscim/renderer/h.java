package org.oscim.renderer;

import org.oscim.backend.GL;

/**
 * Stand-in for the vector map renderer (not the real library): base of a layer's GL renderer.
 * On the GL thread the map calls a(g) to update and, once the renderer is ready, b(g) to draw.
 * i_2 is the GL used by all renderers.
 */
public abstract class h {
    /** GL calls of all renderers. */
    public static GL i_2 = new org.oscim.a.AndroidGL();

    private boolean ready;

    /** Updates the renderer for the frame; sets ready through a(true) when it can draw. */
    protected abstract void a(g viewport);

    /** Draws the frame. */
    protected abstract void b(g viewport);

    /** Marks the renderer ready (or not) to draw. */
    protected void a(boolean ready) {
        this.ready = ready;
    }

    public boolean isReady() {
        return ready;
    }
}
