package org.oscim.e.a;

/**
 * Stand-in for the vector map renderer (not the real library): a marker symbol (MarkerSymbol),
 * a bitmap and where on it the marked point lies.
 */
public class d {
    public final org.oscim.a.a.a_2 bitmap;
    public final a_2.a_3 hotspot;

    public d(org.oscim.a.a.a_2 bitmap, a_2.a_3 hotspot) {
        this.bitmap = bitmap;
        this.hotspot = hotspot;
    }
}
