package org.oscim.h.a.a;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Stand-in for the vector map renderer (not the real library): a tile source over a local
 * mapsforge binary map file (MapFileTileSource). b(path) names the file, b() reads its header,
 * d() tells the area it covers, c() closes it. The stand-in reads no tile data: a query through
 * a() hands no elements and ends as TILE_NOT_FOUND.
 */
public class e extends org.oscim.h.d {
    private String mapFile;
    private org.oscim.h.a.a.a.a_2 header;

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
        try (RandomAccessFile file = new RandomAccessFile(mapFile, "r")) {
            org.oscim.h.a.a.a.a_2 read = new org.oscim.h.a.a.a.a_2();
            org.oscim.h.d.a_2 result = read.readHeader(file);
            if (result.isSuccess()) {
                header = read;
            }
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
        return new org.oscim.h.c() {
            @Override
            public void a(org.oscim.e.b.b_2 tile, org.oscim.h.b_2 sink) {
                sink.a(org.oscim.h.b_2.a_2.TILE_NOT_FOUND);
            }

            @Override
            public void a() {
            }

            @Override
            public void close() {
            }
        };
    }

    @Override
    public synchronized void c() {
        header = null;
    }
}
