package org.oscim.e;

/**
 * Stand-in for the vector map renderer (not the real library): base of the map's layers. b is
 * the map the layer belongs to; a layer may have a GL renderer.
 */
public abstract class c {
    /** The map. */
    protected final org.oscim.f.c b;
    private org.oscim.renderer.h renderer;

    protected c(org.oscim.f.c map) {
        this.b = map;
    }

    public org.oscim.renderer.h getRenderer() {
        return renderer;
    }

    protected void setRenderer(org.oscim.renderer.h renderer) {
        this.renderer = renderer;
    }
}
