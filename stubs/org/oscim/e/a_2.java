package org.oscim.e;

/**
 * Stand-in for the vector map renderer (not the real library): a layer that only carries a GL
 * renderer of its own (GenericLayer).
 */
public class a_2 extends c {
    public a_2(org.oscim.f.c map, org.oscim.renderer.h renderer) {
        super(map);
        setRenderer(renderer);
    }
}
