package org.oscim.h.a.a;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the vector map renderer (not the real library): a tile source reading a local
 * mapsforge binary map file (MapFileTileSource). b(path) names the file, b() opens it and reads
 * its header, d() tells what the header says, a() queries its tiles, c() closes it.
 */
public class e extends org.oscim.h.d {
    private String mapFile;
    private RandomAccessFile file;
    private org.oscim.h.a.a.a.a_2 header;
    private b_2 indexCache;

    public e() {
    }

    /** Names the map file; false when it is not a readable file. */
    public boolean b(String path) {
        File candidate = new File(path);
        if (!candidate.isFile() || !candidate.canRead()) {
            return false;
        }
        mapFile = path;
        a("file", path);
        return true;
    }

    @Override
    public synchronized org.oscim.h.d.a_2 b() {
        if (mapFile == null) {
            return new org.oscim.h.d.a_2("no map file set");
        }
        c();
        try {
            RandomAccessFile opened = new RandomAccessFile(mapFile, "r");
            org.oscim.h.a.a.a.a_2 read = new org.oscim.h.a.a.a.a_2();
            org.oscim.h.d.a_2 result = read.readHeader(opened);
            if (!result.isSuccess()) {
                opened.close();
                return result;
            }
            file = opened;
            header = read;
            indexCache = new b_2(opened);
            return result;
        } catch (IOException err) {
            return new org.oscim.h.d.a_2(err.getMessage());
        }
    }

    /** What the header of the open file says, or null when none is open. */
    public synchronized MapInfo d() {
        return header != null ? header.getMapInfo() : null;
    }

    @Override
    public org.oscim.h.c a() {
        return new MapDatabase(this);
    }

    @Override
    public synchronized void c() {
        if (indexCache != null) {
            indexCache.a();
            indexCache = null;
        }
        header = null;
        if (file != null) {
            try {
                file.close();
            } catch (IOException err) {
                // closing a file opened read-only
            }
            file = null;
        }
    }

    /** The open file's header, or null; callers hold the lock on this source. */
    org.oscim.h.a.a.a.a_2 getHeader() {
        return header;
    }

    RandomAccessFile getFile() {
        return file;
    }

    b_2 getIndexCache() {
        return indexCache;
    }
}
