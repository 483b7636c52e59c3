package org.oscim.renderer;

import org.oscim.c.f;

/**
 * Stand-in for the vector map renderer (not the real library): the viewport of one frame as the
 * layer renderers see it. u is the model-view-projection matrix a renderer fills, q the
 * view-projection matrix, v the map position of the frame.
 */
public class g extends org.oscim.f.d {
    public final GLMatrix u = new GLMatrix();
    public final GLMatrix q = new GLMatrix();
    public final f v = new f();

    public g() {
    }

    /** Screen width in pixels. */
    public float b() {
        return getWidth();
    }

    /** Screen height in pixels. */
    public float c() {
        return getHeight();
    }
}
