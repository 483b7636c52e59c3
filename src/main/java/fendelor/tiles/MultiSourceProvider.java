/*
 * Answers tile requests by combining an online overview source with the local map files found by a
 * MapFileIndex. For each tile it asks the index for the readers whose bounds meet the tile's box.
 * Overview data goes into a ScalingSink first, enlarged from the parent tile when d is 5 and taken
 * as is when d is 2 to 4. Every matching reader then writes into the same sink. When d is 6 or
 * more and no reader produced output, a placeholder cross is emitted. open() must run before tile
 * requests, because they use the index it builds.
 */
package fendelor.tiles;

import java.io.IOException;
import java.util.ArrayList;

import org.oscim.c.g;
import org.oscim.c.j;
import org.oscim.c.l;

public class MultiSourceProvider implements org.oscim.h.c {
    private static Options options = new Options();
    private int tileWidth;
    private int tileHeight;
    private l tile;
    private MapFileIndex index;
    private org.oscim.h.a.c listener;
    private ArrayList<Object> pendingItems = new ArrayList<Object>();
    private MultiSourceDataSource config;
    private OpenScienceMapSource provider;

    /**
     * Forwards geometry to the wrapped consumer, rescaling it in place when needed. It counts each
     * item whose a() was positive before forwarding. scale starts at 0, so nothing is rescaled
     * unless scale is set above 1.
     */
    static class ScalingSink implements org.oscim.h.b_2 {
        public float scale;
        public float offsetX;
        public float offsetY;
        private static int instanceCount = 0;
        private org.oscim.h.b_2 target;
        private int emittedCount;

        public boolean isEmpty() {
            return (emittedCount == 0);
        }

        public ScalingSink(org.oscim.h.b_2 target) {
            this.target = target;
        }

        public void a(org.oscim.c.e geometry) {
            int firstVertex = geometry.a();
            if (scale > 1) {
                for (int vertexIndex = 0; vertexIndex < geometry.a.length; vertexIndex += 2) {
                    float xVal = geometry.a[vertexIndex + 0];
                    float yVal = geometry.a[vertexIndex + 1];
                    // Example: with scale 2 and offsetX half of l.a, an x at three quarters of l.a
                    // becomes half of l.a, and an x at half of l.a becomes 0.
                    xVal = (xVal - offsetX) * scale;
                    yVal = (yVal - offsetY) * scale;
                    geometry.a[vertexIndex + 0] = xVal;
                    geometry.a[vertexIndex + 1] = yVal;
                }
            }
            target.a(geometry);
            if (firstVertex > 0) {
                emittedCount++;
            }
        }

        public void a(org.oscim.h.b_2.a_2 result) {
            target.a(result);
        }
    }

    /**
     * A missing "path" option makes construction fail with IOException, after the empty a() has
     * been called.
     */
    public MultiSourceProvider(MultiSourceDataSource config)
            throws IOException {
        this.config = config;
        provider = new OpenScienceMapSource();
        try {
            String mapFilePath = config.a("path");
            String name = config.a("filter");
            if (mapFilePath == null) {
                throw new IOException();
            }
        } catch (IOException exception) {
            a();
            throw new IOException();
        }
    }

    public void open() {
        if (config != null) {
            String mapFileDirectory = config.a("path");
            String name = config.a("filter");
            // the readers of the previous index are closed before it is replaced
            close();
            index = new MapFileIndex(mapFileDirectory, name) {
                @Override
                protected boolean acceptSource(String sourceName,
                        boolean activeSource) {
                    return MultiSourceProvider.this.acceptSource(sourceName,
                            activeSource);
                }
            };
            index.load(mapFileDirectory);
        }
    }

    public void setListener(org.oscim.h.a.c listener) {
        this.listener = listener;
    }

    public void a(org.oscim.e.b.b_2 tileInfo, org.oscim.h.b_2 consumer) {
        tile = tileInfo;
        ScalingSink scalingSink = new ScalingSink(consumer);
        // For d 3 the extent is 1/8. The tile's g and h edges, and the same edges moved by this
        // extent, give the four corner values passed to tilesAt.
        double tileExtent = 1.0 / (1 << tileInfo.d);
        int sc = 1;
        int tileSize = l.a / sc;
        int topLeftX = (int) Math.abs((g.b(tileInfo.h + tileExtent) - g
                .b(tileInfo.h)) * 1000000);
        tileWidth = topLeftX / tileSize;
        int topLeftY = (int) Math.abs((g.d(tileInfo.g + tileExtent) - g
                .d(tileInfo.g)) * 1000000);
        tileHeight = topLeftY / tileSize;
        double topLeftLatitude = g.b(tileInfo.h + tileExtent);
        double topLeftLongitude = g.d(tileInfo.g);
        double bottomRightLatitude = g.b(tileInfo.h);
        double bottomRightLongitude = g.d(tileInfo.g + tileExtent);
        ArrayList<org.oscim.h.a.a.e> results = index.tilesAt(topLeftLatitude,
                topLeftLongitude, bottomRightLatitude,
                bottomRightLongitude);
        org.oscim.h.b_2.a_2 sse = org.oscim.h.b_2.a_2.FAILED;
        // The two tests admit only d equal to 5. Example: x 7 and y 4 give parent 3, 2 at d 4 and
        // sub-tile 1, 0, with scale 2, offsetX half of l.a and offsetY 0, so the parent's quarter
        // at 1, 0 is stretched to fill the tile.
        if ((6 > tileInfo.d) && (tileInfo.d > 4)) {
            // zoom 5: take the zoom 4 overview tile and scale up its matching part
            int sizeZoomOffset = tileInfo.d - 4;
            int shift = (1 << sizeZoomOffset);
            int subTileX = tileInfo.b % shift;
            int subTileY = tileInfo.c % shift;
            int parentTileX = tileInfo.b >> sizeZoomOffset;
            int parentTileY = tileInfo.c >> sizeZoomOffset;
            org.oscim.e.b.b_2 parent = new org.oscim.e.b.b_2(tileInfo.m, parentTileX, parentTileY, 4);
            float tileScale = l.a;
            scalingSink.scale = shift;
            scalingSink.offsetX = (tileScale * subTileX / shift);
            scalingSink.offsetY = (tileScale * subTileY / shift);
            provider.a().a(parent, scalingSink);
        } else if ((tileInfo.d >= 2) && (tileInfo.d <= 4)) {
            provider.a().a(tileInfo, scalingSink);
        }
        boolean dataFound = false;
        // The sink's count is cumulative, so dataFound turns true after any reader once anything
        // has reached the sink. When d is 6 or more no overview data was sent, so only reader
        // output counts.
        for (int sourceIndex = 0; sourceIndex < results.size(); sourceIndex++) {
            org.oscim.h.a.a.e source = results.get(sourceIndex);
            if (source == null) {
                continue;
            }
            source.a().a(tileInfo, scalingSink);
            if (!scalingSink.isEmpty()) {
                dataFound = true;
            }
        }
        if ((!dataFound) && (6 <= tileInfo.d)) {
            // no map data for this tile: draw a cross as a placeholder
            org.oscim.c.e box = new org.oscim.c.e();
            int lon1 = l.a;
            // The cross is inset by l.a/15 from each edge. One line runs from (cenX, cenX) to (l.a
            // - cenX, l.a - cenX) and the other joins the opposite corners. Both lines are tagged
            // as a level-2 administrative boundary before they go through the sink.
            int cenX = lon1 / 15;
            box.b(5);
            box.f();
            box.a(cenX, cenX);
            lon1 = lon1 - cenX;
            box.a(lon1, lon1);
            box.f();
            box.a(lon1, cenX);
            box.a(cenX, lon1);
            j[] info = { new j("admin_level", "2"),
                    new j("boundary", "administrative") };
            box.g.a(info);
            scalingSink.a(box);
        }
    }

    /**
     * Passes the current index's readers to close(); the index object itself stays in place until
     * open() replaces it.
     */
    public void close() {
        if (index != null) {
            index.close();
        }
    }

    public void a() {
    }

    /**
     * Default hook accepting every source; MultiSourceDataSource overrides it through the
     * anonymous subclass it creates.
     */
    protected boolean acceptSource(String sourceName, boolean activeSource) {
        return true;
    }
}
