package org.oscim.e.b;

/**
 * Stand-in for the vector map renderer (not the real library): a node of the tile quad-tree
 * ({@link org.oscim.utils.e.b_2}) holding a map tile.
 */
public class TileNode extends org.oscim.utils.e.b_2<TileNode, b_2> {
}
