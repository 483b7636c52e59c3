package org.oscim.h.a.a;

/**
 * Stand-in for the vector map renderer (not the real library): what a map file's header says
 * about it. a is its bounding box.
 */
public class MapInfo {
    /** Area covered by the file. */
    public final org.oscim.c.a_2 a;
    public final int fileVersion;
    public final long fileSize;
    /** Creation time in ms since 1970. */
    public final long mapDate;
    public final int tileSize;
    public final String projection;

    public MapInfo(org.oscim.c.a_2 boundingBox, int fileVersion, long fileSize, long mapDate,
            int tileSize, String projection) {
        this.a = boundingBox;
        this.fileVersion = fileVersion;
        this.fileSize = fileSize;
        this.mapDate = mapDate;
        this.tileSize = tileSize;
        this.projection = projection;
    }
}
