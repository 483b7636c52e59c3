package org.oscim.h.a.a;

/**
 * Stand-in for the vector map renderer (not the real library): what a map file's header says
 * about it. a is its bounding box.
 */
public class MapInfo {
    /** Area covered by the file. */
    public final org.oscim.c.a_2 a;

    public MapInfo(org.oscim.c.a_2 boundingBox) {
        this.a = boundingBox;
    }
}
