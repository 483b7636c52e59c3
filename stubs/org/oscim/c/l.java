package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): a map tile address. a is the tile
 * size in pixels; b and c are the tile column and row, d the zoom level.
 */
public class l {
    /** Tile size in pixels. */
    public static int a = 256;

    public final int b;
    public final int c;
    public final int d;

    public l(int tileX, int tileY, int zoomLevel) {
        b = tileX;
        c = tileY;
        d = zoomLevel;
    }

    @Override
    public String toString() {
        return "[X:" + b + ", Y:" + c + ", Z:" + d + "]";
    }
}
