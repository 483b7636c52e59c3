package org.oscim.e.b;

/**
 * Stand-in for the vector map renderer (not the real library): a map tile (MapTile). Besides the
 * tile address it holds g and h, the tile's top left corner in the Mercator unit square, and m,
 * its node in the tile quad-tree (may be null).
 */
public class b_2 extends org.oscim.c.l {
    /** x of the top left corner, 0..1. */
    public final double g;
    /** y of the top left corner, 0..1. */
    public final double h;
    /** Node in the tile quad-tree. */
    public final TileNode m;

    public b_2(TileNode node, int tileX, int tileY, int zoomLevel) {
        super(tileX, tileY, zoomLevel);
        this.m = node;
        double tiles = 1 << zoomLevel;
        this.g = tileX / tiles;
        this.h = tileY / tiles;
    }
}
