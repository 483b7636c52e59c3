package org.oscim.e;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the vector map renderer (not the real library): a layer drawing a line through
 * geographic points (PathLayer) in one colour (ARGB) and stroke width.
 */
public class d extends c {
    private final List<org.oscim.c.c> points = new ArrayList<org.oscim.c.c>();
    private final int color;
    private final float width;

    public d(org.oscim.f.c map, int color, float width) {
        super(map);
        this.color = color;
        this.width = width;
    }

    /** Adds a point at the end of the line. */
    public void a(org.oscim.c.c point) {
        synchronized (points) {
            points.add(point);
        }
    }

    /** Removes all points. */
    public void c() {
        synchronized (points) {
            points.clear();
        }
    }

    /** A copy of the points, in order. */
    public List<org.oscim.c.c> d() {
        synchronized (points) {
            return new ArrayList<org.oscim.c.c>(points);
        }
    }
}
