package org.oscim.h.a.a.a;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import org.oscim.h.a.a.MapInfo;

/**
 * Stand-in for the vector map renderer (not the real library): the header of a mapsforge binary
 * map file (MapFileHeader, file versions 3 to 5). The stand-in reads only as far as the bounding
 * box: magic bytes, header size, version, file size, date, then the box in microdegrees.
 */
public class a_2 {
    private static final String MAGIC = "mapsforge binary OSM";

    private MapInfo mapInfo;

    public a_2() {
    }

    /** Reads and checks the header at the start of the file. */
    public org.oscim.h.d.a_2 readHeader(RandomAccessFile file) throws IOException {
        byte[] magic = new byte[MAGIC.length()];
        file.seek(0);
        file.readFully(magic);
        if (!MAGIC.equals(new String(magic, StandardCharsets.ISO_8859_1))) {
            return new org.oscim.h.d.a_2("invalid magic byte");
        }
        file.readInt(); // header size
        int version = file.readInt();
        if (version < 3 || version > 5) {
            return new org.oscim.h.d.a_2("unsupported file version: " + version);
        }
        if (file.readLong() != file.length()) {
            return new org.oscim.h.d.a_2("invalid file size");
        }
        file.readLong(); // map date
        int minLat = file.readInt();
        int minLon = file.readInt();
        int maxLat = file.readInt();
        int maxLon = file.readInt();
        if (minLat > maxLat || minLon > maxLon) {
            return new org.oscim.h.d.a_2("invalid bounding box");
        }
        mapInfo = new MapInfo(new org.oscim.c.a_2(minLat / 1e6, minLon / 1e6, maxLat / 1e6, maxLon / 1e6));
        return org.oscim.h.d.a_2.a;
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }
}
