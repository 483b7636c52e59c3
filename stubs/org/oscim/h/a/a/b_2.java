package org.oscim.h.a.a;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the vector map renderer (not the real library): reads the 5-byte tile index
 * entries of a map file's sub-files and keeps the most recent ones (IndexCache). The caller
 * holds the lock on the file while using it.
 */
public class b_2 {
    private static final int CAPACITY = 4096;

    private final RandomAccessFile file;
    private final byte[] entry = new byte[org.oscim.h.a.a.a.b_2.INDEX_ENTRY_SIZE];
    private final Map<Long, Long> entries = new LinkedHashMap<Long, Long>(64, 0.75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Long, Long> eldest) {
            return size() > CAPACITY;
        }
    };

    public b_2(RandomAccessFile file) {
        this.file = file;
    }

    /** The index entry of a block of a sub-file (water flag in bit 39, offset in bits 0-38). */
    public long getIndexEntry(org.oscim.h.a.a.a.b_2 subFile, long blockNumber) throws IOException {
        if (blockNumber < 0 || blockNumber >= subFile.numberOfBlocks) {
            throw new IOException("invalid block number " + blockNumber);
        }
        long address = subFile.indexStartAddress + blockNumber * org.oscim.h.a.a.a.b_2.INDEX_ENTRY_SIZE;
        Long cached = entries.get(address);
        if (cached != null) {
            return cached;
        }
        file.seek(address);
        file.readFully(entry);
        long value = 0;
        for (byte b : entry) {
            value = (value << 8) | (b & 0xff);
        }
        entries.put(address, value);
        return value;
    }

    /** Drops the kept entries. */
    public void a() {
        entries.clear();
    }
}
