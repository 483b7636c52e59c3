package org.oscim.h.a.a.a;

/**
 * Stand-in for the vector map renderer (not the real library): one sub-file of a map file
 * (SubFileParameter): the zoom levels it serves, where it lies in the file and the grid of tiles
 * at its base zoom level that its tile index covers.
 */
public class b_2 {
    /** Size of one tile index entry in bytes. */
    public static final int INDEX_ENTRY_SIZE = 5;

    public final int baseZoomLevel;
    public final int zoomLevelMin;
    public final int zoomLevelMax;
    /** Position of the sub-file in the map file. */
    public final long startAddress;
    public final long subFileSize;
    /** Position of the first tile index entry in the map file. */
    public final long indexStartAddress;
    /** Tile grid at the base zoom level (inclusive). */
    public final long boundaryTileLeft;
    public final long boundaryTileTop;
    public final long boundaryTileRight;
    public final long boundaryTileBottom;
    public final long blocksWidth;
    public final long blocksHeight;
    public final long numberOfBlocks;

    public b_2(int baseZoomLevel, int zoomLevelMin, int zoomLevelMax, long startAddress,
            long subFileSize, boolean debugFile, org.oscim.c.a_2 boundingBox) {
        this.baseZoomLevel = baseZoomLevel;
        this.zoomLevelMin = zoomLevelMin;
        this.zoomLevelMax = zoomLevelMax;
        this.startAddress = startAddress;
        this.subFileSize = subFileSize;
        // a debug file starts the index with the 16 byte signature "+++IndexStart+++"
        this.indexStartAddress = startAddress + (debugFile ? 16 : 0);
        this.boundaryTileLeft = tileX(boundingBox.minLongitude, baseZoomLevel);
        this.boundaryTileRight = tileX(boundingBox.maxLongitude, baseZoomLevel);
        this.boundaryTileTop = tileY(boundingBox.maxLatitude, baseZoomLevel);
        this.boundaryTileBottom = tileY(boundingBox.minLatitude, baseZoomLevel);
        this.blocksWidth = boundaryTileRight - boundaryTileLeft + 1;
        this.blocksHeight = boundaryTileBottom - boundaryTileTop + 1;
        this.numberOfBlocks = blocksWidth * blocksHeight;
    }

    /** Tile column of a longitude at a zoom level. */
    public static long tileX(double longitude, int zoomLevel) {
        long tiles = 1L << zoomLevel;
        long x = (long) Math.floor(org.oscim.c.g.c(longitude) * tiles);
        return Math.max(0, Math.min(tiles - 1, x));
    }

    /** Tile row of a latitude at a zoom level. */
    public static long tileY(double latitude, int zoomLevel) {
        long tiles = 1L << zoomLevel;
        long y = (long) Math.floor(org.oscim.c.g.a(latitude) * tiles);
        return Math.max(0, Math.min(tiles - 1, y));
    }
}
