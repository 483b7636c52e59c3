package org.oscim.e.b.a;

/**
 * Stand-in for the vector map renderer (not the real library): the layer of 3D buildings drawn
 * from a vector tile layer's data (BuildingLayer).
 */
public class a_2 extends org.oscim.e.c {
    private final org.oscim.e.b.b.b_2 tileLayer;

    public a_2(org.oscim.f.c map, org.oscim.e.b.b.b_2 tileLayer) {
        super(map);
        this.tileLayer = tileLayer;
    }

    public org.oscim.e.b.b.b_2 getTileLayer() {
        return tileLayer;
    }
}
