package org.oscim.h.a.a;

import java.io.IOException;
import java.io.RandomAccessFile;

import android.util.Log;

import org.oscim.c.j;
import org.oscim.h.b_2;

/**
 * Stand-in for the vector map renderer (not the real library): the data of an open map file
 * (MapDatabase). A query reads the tile's blocks from the sub-file serving its zoom level and
 * hands each POI and way to the sink as a map element, in pixels of the queried tile. The
 * sub-tile bitmap of ways is not used: a block's ways all go to the sink.
 */
public class MapDatabase implements org.oscim.h.c {
    private static final long OFFSET_MASK = 0x7FFFFFFFFFL;
    private static final int MAX_BLOCK_SIZE = 2500000;
    private static final int SIGNATURE_LENGTH = 32;

    private final e source;

    public MapDatabase(e source) {
        this.source = source;
    }

    @Override
    public void a(org.oscim.e.b.b_2 tile, b_2 sink) {
        b_2.a_2 result;
        try {
            synchronized (source) {
                result = query(tile, sink);
            }
        } catch (IOException err) {
            Log.w("MapDatabase", tile + ": " + err.getMessage());
            result = b_2.a_2.FAILED;
        }
        sink.a(result);
    }

    /** Nothing is held per data source: the file belongs to the tile source. */
    @Override
    public void a() {
    }

    @Override
    public void close() {
    }

    private b_2.a_2 query(org.oscim.e.b.b_2 tile, b_2 sink) throws IOException {
        org.oscim.h.a.a.a.a_2 header = source.getHeader();
        if (header == null) {
            return b_2.a_2.FAILED;
        }
        org.oscim.h.a.a.a.b_2 subFile = header.getSubFile(tile.d);
        if (subFile == null) {
            return b_2.a_2.TILE_NOT_FOUND;
        }
        int queryZoom = header.queryZoomLevel(tile.d);
        long fromX, toX, fromY, toY;
        if (tile.d < subFile.baseZoomLevel) {
            int shift = subFile.baseZoomLevel - tile.d;
            fromX = (long) tile.b << shift;
            fromY = (long) tile.c << shift;
            toX = fromX + (1L << shift) - 1;
            toY = fromY + (1L << shift) - 1;
        } else {
            int shift = tile.d - subFile.baseZoomLevel;
            fromX = toX = tile.b >> shift;
            fromY = toY = tile.c >> shift;
        }
        fromX = Math.max(fromX, subFile.boundaryTileLeft);
        toX = Math.min(toX, subFile.boundaryTileRight);
        fromY = Math.max(fromY, subFile.boundaryTileTop);
        toY = Math.min(toY, subFile.boundaryTileBottom);
        if (fromX > toX || fromY > toY) {
            return b_2.a_2.TILE_NOT_FOUND;
        }
        for (long y = fromY; y <= toY; y++) {
            for (long x = fromX; x <= toX; x++) {
                readBlock(header, subFile, queryZoom, x, y, tile, sink);
            }
        }
        return b_2.a_2.SUCCESS;
    }

    private void readBlock(org.oscim.h.a.a.a.a_2 header, org.oscim.h.a.a.a.b_2 subFile, int queryZoom,
            long blockX, long blockY, org.oscim.e.b.b_2 tile, b_2 sink) throws IOException {
        long blockNumber = (blockY - subFile.boundaryTileTop) * subFile.blocksWidth
                + (blockX - subFile.boundaryTileLeft);
        long offset = source.getIndexCache().getIndexEntry(subFile, blockNumber) & OFFSET_MASK;
        long next = blockNumber + 1 == subFile.numberOfBlocks ? subFile.subFileSize
                : source.getIndexCache().getIndexEntry(subFile, blockNumber + 1) & OFFSET_MASK;
        if (offset < 1 || offset > subFile.subFileSize || next > subFile.subFileSize || next < offset) {
            throw new IOException("invalid index entry for block " + blockNumber);
        }
        long size = next - offset;
        if (size == 0) {
            return; // an empty tile
        }
        if (size > MAX_BLOCK_SIZE) {
            throw new IOException("block " + blockNumber + " too large: " + size);
        }
        RandomAccessFile file = source.getFile();
        byte[] data = new byte[(int) size];
        file.seek(subFile.startAddress + offset);
        file.readFully(data);

        double tiles = 1L << subFile.baseZoomLevel;
        int tileLatitude = (int) Math.round(org.oscim.c.g.b(blockY / tiles) * 1e6);
        int tileLongitude = (int) Math.round(org.oscim.c.g.d(blockX / tiles) * 1e6);
        new BlockReader(header, new ReadBuffer(data), tileLatitude, tileLongitude, tile, sink)
                .read(subFile, queryZoom);
    }

    /** Decodes one block: zoom table, POIs, then ways. */
    private static final class BlockReader {
        private final org.oscim.h.a.a.a.a_2 header;
        private final ReadBuffer in;
        private final int tileLatitude;
        private final int tileLongitude;
        private final org.oscim.e.b.b_2 tile;
        private final b_2 sink;
        private final double pixelScale;

        BlockReader(org.oscim.h.a.a.a.a_2 header, ReadBuffer in, int tileLatitude, int tileLongitude,
                org.oscim.e.b.b_2 tile, b_2 sink) {
            this.header = header;
            this.in = in;
            this.tileLatitude = tileLatitude;
            this.tileLongitude = tileLongitude;
            this.tile = tile;
            this.sink = sink;
            this.pixelScale = (double) org.oscim.c.l.a * (1L << tile.d);
        }

        void read(org.oscim.h.a.a.a.b_2 subFile, int queryZoom) throws IOException {
            if (header.isDebugFile()) {
                in.skip(SIGNATURE_LENGTH);
            }
            int pois = 0;
            int ways = 0;
            for (int zoom = subFile.zoomLevelMin; zoom <= subFile.zoomLevelMax; zoom++) {
                int zoomPois = in.readUnsignedInt();
                int zoomWays = in.readUnsignedInt();
                if (zoom <= queryZoom) {
                    pois += zoomPois;
                    ways += zoomWays;
                }
            }
            int firstWayOffset = in.readUnsignedInt();
            int firstWay = in.getPosition() + firstWayOffset;
            for (int index = 0; index < pois; index++) {
                readPoi();
            }
            in.setPosition(firstWay);
            for (int index = 0; index < ways; index++) {
                readWay();
            }
        }

        private void readPoi() throws IOException {
            if (header.isDebugFile()) {
                in.skip(SIGNATURE_LENGTH);
            }
            int latitude = tileLatitude + in.readSignedInt();
            int longitude = tileLongitude + in.readSignedInt();
            int special = in.readByte();
            org.oscim.c.e element = new org.oscim.c.e();
            element.b(((special & 0xf0) >>> 4));
            readTags(element, header.getPoiTags(), special & 0x0f);
            int flags = in.readByte();
            if ((flags & 0x80) != 0) {
                element.g.add(new j("name", in.readUTF8()));
            }
            if ((flags & 0x40) != 0) {
                element.g.add(new j("addr:housenumber", in.readUTF8()));
            }
            if ((flags & 0x20) != 0) {
                element.g.add(new j("ele", Integer.toString(in.readSignedInt())));
            }
            element.startPoints();
            addPoint(element, latitude, longitude);
            sink.a(element);
        }

        private void readWay() throws IOException {
            if (header.isDebugFile()) {
                in.skip(SIGNATURE_LENGTH);
            }
            int size = in.readUnsignedInt();
            int end = in.getPosition() + size;
            in.skip(2); // sub-tile bitmap
            int special = in.readByte();
            int layer = (special & 0xf0) >>> 4;
            org.oscim.c.e tags = new org.oscim.c.e();
            readTags(tags, header.getWayTags(), special & 0x0f);
            int flags = in.readByte();
            if ((flags & 0x80) != 0) {
                tags.g.add(new j("name", in.readUTF8()));
            }
            if ((flags & 0x40) != 0) {
                tags.g.add(new j("addr:housenumber", in.readUTF8()));
            }
            if ((flags & 0x20) != 0) {
                tags.g.add(new j("ref", in.readUTF8()));
            }
            if ((flags & 0x10) != 0) {
                in.readSignedInt(); // label position
                in.readSignedInt();
            }
            int dataBlocks = (flags & 0x08) != 0 ? in.readUnsignedInt() : 1;
            boolean doubleDelta = (flags & 0x04) != 0;
            for (int block = 0; block < dataBlocks; block++) {
                org.oscim.c.e element = new org.oscim.c.e();
                element.b(layer);
                for (int tag = 0; tag < tags.g.size(); tag++) {
                    element.g.add(tags.g.get(tag));
                }
                int coordinateBlocks = in.readUnsignedInt();
                for (int part = 0; part < coordinateBlocks; part++) {
                    readCoordinates(element, part, doubleDelta);
                }
                sink.a(element);
            }
            in.setPosition(end);
        }

        /** One coordinate block: the outer polygon or line (part 0), or a hole. */
        private void readCoordinates(org.oscim.c.e element, int part, boolean doubleDelta) throws IOException {
            int nodes = in.readUnsignedInt();
            int[] latitudes = new int[nodes];
            int[] longitudes = new int[nodes];
            int latitude = tileLatitude;
            int longitude = tileLongitude;
            int deltaLatitude = 0;
            int deltaLongitude = 0;
            for (int node = 0; node < nodes; node++) {
                int dLat = in.readSignedInt();
                int dLon = in.readSignedInt();
                if (node == 0) {
                    // the first node is given from the block's top left corner
                    latitude += dLat;
                    longitude += dLon;
                } else {
                    // single delta: from the previous node; double delta: change of that step
                    deltaLatitude = doubleDelta ? deltaLatitude + dLat : dLat;
                    deltaLongitude = doubleDelta ? deltaLongitude + dLon : dLon;
                    latitude += deltaLatitude;
                    longitude += deltaLongitude;
                }
                latitudes[node] = latitude;
                longitudes[node] = longitude;
            }
            if (part == 0) {
                boolean closed = nodes > 2 && latitudes[0] == latitudes[nodes - 1]
                        && longitudes[0] == longitudes[nodes - 1];
                if (closed) {
                    element.startPolygon();
                } else {
                    element.f();
                }
            } else if (element.type == org.oscim.c.e.POLY) {
                element.startPolygon();
            } else {
                element.f();
            }
            for (int node = 0; node < nodes; node++) {
                addPoint(element, latitudes[node], longitudes[node]);
            }
        }

        /**
         * Tag ids into tags; a value written as a placeholder (%b, %h, %i, %f, %s; file version
         * 5) is read from the data after the ids.
         */
        private void readTags(org.oscim.c.e element, j[] table, int count) throws IOException {
            j[] read = new j[count];
            for (int index = 0; index < count; index++) {
                int id = in.readUnsignedInt();
                if (id < 0 || id >= table.length) {
                    throw new IOException("invalid tag id " + id);
                }
                read[index] = table[id];
            }
            for (j tag : read) {
                String value = tag.value;
                if ("%b".equals(value)) {
                    value = Integer.toString(in.readByte());
                } else if ("%h".equals(value)) {
                    value = Integer.toString(in.readShort());
                } else if ("%i".equals(value)) {
                    value = Integer.toString(in.readInt());
                } else if ("%f".equals(value)) {
                    value = Float.toString(in.readFloat());
                } else if ("%s".equals(value)) {
                    value = in.readUTF8();
                }
                element.g.add(value == tag.value ? tag : new j(tag.key, value));
            }
        }

        private void addPoint(org.oscim.c.e element, int latitude, int longitude) {
            double x = (org.oscim.c.g.c(longitude / 1e6) - tile.g) * pixelScale;
            double y = (org.oscim.c.g.a(latitude / 1e6) - tile.h) * pixelScale;
            element.a((float) x, (float) y);
        }
    }
}
