package org.oscim.h.a.a;

/**
 * Stand-in for the vector map renderer (not the real library): the tile index cache of a map
 * file (IndexCache). The stand-in reads no tile index, so it holds nothing.
 */
public class b_2 {
    /** Drops the kept entries. */
    public void a() {
    }
}
