package org.oscim.h.a.a.a;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.oscim.c.j;
import org.oscim.h.a.a.MapInfo;
import org.oscim.h.a.a.ReadBuffer;

/**
 * Stand-in for the vector map renderer (not the real library): the header of a mapsforge binary
 * map file (MapFileHeader, file versions 3 to 5): bounding box, tag tables and sub-files.
 */
public class a_2 {
    private static final String MAGIC = "mapsforge binary OSM";
    private static final int HEADER_SIZE_MIN = 70;
    private static final int HEADER_SIZE_MAX = 1000000;
    private static final int VERSION_MIN = 3;
    private static final int VERSION_MAX = 5;

    private MapInfo mapInfo;
    private boolean debugFile;
    private j[] poiTags;
    private j[] wayTags;
    private b_2[] subFiles;
    private int zoomLevelMin;
    private int zoomLevelMax;

    public a_2() {
    }

    /** Reads and checks the header at the start of the file. */
    public org.oscim.h.d.a_2 readHeader(RandomAccessFile file) throws IOException {
        long fileSize = file.length();
        int magicLength = MAGIC.length();
        if (fileSize < magicLength + 4) {
            return error("file too small: " + fileSize + " bytes");
        }
        file.seek(0);
        byte[] start = new byte[magicLength + 4];
        file.readFully(start);
        if (!MAGIC.equals(new String(start, 0, magicLength, StandardCharsets.ISO_8859_1))) {
            return error("invalid magic byte");
        }
        ReadBuffer sizeField = new ReadBuffer(start);
        sizeField.setPosition(magicLength);
        int headerSize = sizeField.readInt();
        if (headerSize < HEADER_SIZE_MIN || headerSize > HEADER_SIZE_MAX
                || magicLength + 4L + headerSize > fileSize) {
            return error("invalid header size: " + headerSize);
        }
        byte[] header = new byte[headerSize];
        file.readFully(header);
        try {
            return read(new ReadBuffer(header), fileSize, magicLength + 4L + headerSize);
        } catch (IOException err) {
            return error("corrupt header: " + err.getMessage());
        }
    }

    private org.oscim.h.d.a_2 read(ReadBuffer in, long realFileSize, long headerEnd) throws IOException {
        int version = in.readInt();
        if (version < VERSION_MIN || version > VERSION_MAX) {
            return error("unsupported file version: " + version);
        }
        long fileSize = in.readLong();
        if (fileSize != realFileSize) {
            return error("invalid file size: " + fileSize + " (file has " + realFileSize + ")");
        }
        long mapDate = in.readLong();
        int minLat = in.readInt();
        int minLon = in.readInt();
        int maxLat = in.readInt();
        int maxLon = in.readInt();
        if (minLat < -90000000 || maxLat > 90000000 || minLon < -180000000 || maxLon > 180000000
                || minLat > maxLat || minLon > maxLon) {
            return error("invalid bounding box");
        }
        org.oscim.c.a_2 box = new org.oscim.c.a_2(minLat / 1e6, minLon / 1e6, maxLat / 1e6, maxLon / 1e6);
        int tileSize = in.readShort();
        if (tileSize < 1) {
            return error("invalid tile size: " + tileSize);
        }
        String projection = in.readUTF8();
        if (!"Mercator".equals(projection)) {
            return error("unsupported projection: " + projection);
        }
        int flags = in.readByte();
        debugFile = (flags & 0x80) != 0;
        if ((flags & 0x40) != 0) {
            in.skip(8); // start position
        }
        if ((flags & 0x20) != 0) {
            in.skip(1); // start zoom level
        }
        if ((flags & 0x10) != 0) {
            in.readUTF8(); // language(s) preference
        }
        if ((flags & 0x08) != 0) {
            in.readUTF8(); // comment
        }
        if ((flags & 0x04) != 0) {
            in.readUTF8(); // created by
        }
        poiTags = readTags(in);
        wayTags = readTags(in);
        if (poiTags == null || wayTags == null) {
            return error("invalid tag table");
        }
        int count = in.readByte();
        if (count < 1) {
            return error("invalid number of sub-files: " + count);
        }
        List<b_2> files = new ArrayList<b_2>();
        zoomLevelMin = Integer.MAX_VALUE;
        zoomLevelMax = Integer.MIN_VALUE;
        for (int index = 0; index < count; index++) {
            int base = in.readByte();
            int min = in.readByte();
            int max = in.readByte();
            long startAddress = in.readLong();
            long size = in.readLong();
            if (min < 0 || min > base || base > max || max > 30) {
                return error("invalid zoom levels " + min + "/" + base + "/" + max);
            }
            if (startAddress < headerEnd || size < 1 || startAddress + size > fileSize) {
                return error("invalid sub-file " + index + ": " + startAddress + "+" + size);
            }
            files.add(new b_2(base, min, max, startAddress, size, debugFile, box));
            zoomLevelMin = Math.min(zoomLevelMin, min);
            zoomLevelMax = Math.max(zoomLevelMax, max);
        }
        subFiles = files.toArray(new b_2[0]);
        mapInfo = new MapInfo(box, version, fileSize, mapDate, tileSize, projection);
        return org.oscim.h.d.a_2.a;
    }

    /** A tag table: a count, then "key=value" strings; the position is the tag's id. */
    private static j[] readTags(ReadBuffer in) throws IOException {
        int count = in.readShort();
        if (count < 0) {
            return null;
        }
        j[] tags = new j[count];
        for (int id = 0; id < count; id++) {
            String tag = in.readUTF8();
            int split = tag.indexOf('=');
            tags[id] = split < 0 ? new j(tag, "") : new j(tag.substring(0, split), tag.substring(split + 1));
        }
        return tags;
    }

    private static org.oscim.h.d.a_2 error(String message) {
        return new org.oscim.h.d.a_2(message);
    }

    public MapInfo getMapInfo() {
        return mapInfo;
    }

    public boolean isDebugFile() {
        return debugFile;
    }

    public j[] getPoiTags() {
        return poiTags;
    }

    public j[] getWayTags() {
        return wayTags;
    }

    /**
     * The sub-file serving a zoom level; a level outside the file's range takes the nearest end.
     * Null when no sub-file serves it.
     */
    public b_2 getSubFile(int zoomLevel) {
        int zoom = Math.max(zoomLevelMin, Math.min(zoomLevelMax, zoomLevel));
        for (b_2 subFile : subFiles) {
            if (subFile.zoomLevelMin <= zoom && zoom <= subFile.zoomLevelMax) {
                return subFile;
            }
        }
        return null;
    }

    /** The zoom level data is read for when zoomLevel is asked for. */
    public int queryZoomLevel(int zoomLevel) {
        return Math.max(zoomLevelMin, Math.min(zoomLevelMax, zoomLevel));
    }
}
