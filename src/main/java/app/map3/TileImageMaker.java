/*
 * Locates a tile's encoded data as a stream and decodes it on demand into an image. loadInto
 * chooses the stream: it tries the matching child map first when fallback is enabled, then the
 * source map. A virtual source level borrows the next non-virtual level of its atlas and records a
 * subsampling and offsets for it. getImage and getTexture decode that stream through decodeTile,
 * which closes it afterwards, so loadInto must run first. The static createImage and
 * findCachedFile search child maps without needing an instance.
 */
package app.map3;

import lombok.SneakyThrows;
import shared.onyx.file.ConnectionStream;
import shared.onyx.file.IntHolder;
import shared.onyx.file.PackLoader;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.stream.CachedInputStream.Decoder;

public class TileImageMaker extends TileImageSource {

    private ConnectionStream image;

    private int subsampling;
    private int offsetX;
    private int offsetY;

    /**
     * Only the last PackLoader.open attempt in loadTile receives this holder, and getSize reports
     * its value. loadInto resets it to 0.
     */
    private IntHolder status = new IntHolder();

    private boolean useFallback = true;
    private boolean useMutable = true;

    public MapDescriptor source;
    public MapDescriptor fallback;
    private int tileX;
    private int tileY;

    public TileImageMaker(MapDescriptor tile, int x, int y) {
        this.source = tile;
        // Child at zero-based indices. A null value means loadInto skips straight to the source.
        this.fallback = this.source.findChildAt(x - 1, y - 1);
        this.tileX = x;
        this.tileY = y;
    }

    public void setUseFallback(boolean useFallback) {
        this.useFallback = useFallback;
    }

    public void setUseMutable(boolean value) {
        this.useMutable = value;
    }

    @Override
    public boolean isReady() {
        return this.image != null && !this.image.isEnded();
    }

    @Override
    public int getSize() {
        return status.value;
    }

    @Override
    public void loadInto(Decoder decoder, boolean isSnapshot) {
        this.status.value = 0;
        this.image = null;
        
        if (this.useFallback && fallback != null) {
            this.loadTile(this.fallback, decoder, this.tileX - 1, this.tileY - 1, isSnapshot);
        }

        // Also reached when the fallback attempt found nothing. Its stream is closed before the
        // source is tried.
        if (isMissing(this.image)) {
            closeQuietly(this.image);
            this.loadTile(this.source, decoder, this.tileX - 1, this.tileY - 1, isSnapshot);
        }
    }

    @Override
    public javax.microedition.ui.Image getTexture() {
        return this.getImage(1);
    }

    @Override
    public javax.microedition.ui.Image getImage(int subsampling) {
        // The argument is the requested target subsampling, while the field is the level offset
        // that loadTile found. useMutable decides whether the postprocessor may run.
        return makeImage(useMutable, subsampling, image, this.subsampling, offsetX, offsetY);
    }
    
    private javax.microedition.ui.Image makeImage(boolean ready, int target, ConnectionStream image, int sub, int offsetX, int offsetY) {
        return decodeTile(ready, source, tileX, tileY, target, image, sub, offsetX, offsetY);
    }
    
    @SneakyThrows
    private static javax.microedition.ui.Image decodeTile(boolean ready, MapDescriptor source, int tileX, int tileY, int target, ConnectionStream image, int sub, int offsetX, int offsetY) {
        try {
            javax.microedition.ui.Image img = null;
            if (image != null && !image.isEnded()) {
                boolean hasDelegate = TiledMapPostprocessorManager.getInstance().hasDelegate();
                img = javax.microedition.ui.Image.decodeSubRegion(image, hasDelegate, sub, offsetX, offsetY, target);
                
                if (img != null) {
                    // The postprocessor runs only when the caller allows it, a delegate exists and
                    // the decoder returned a mutable image.
                    if (ready && hasDelegate && img.isMutable()) {
                        img = TiledMapPostprocessorManager.getInstance().drawIcon(source, 1.0F, tileX, tileY, img);
                    }
                    if (hasDelegate && !img.isMutable()) {
                        if (target > 1) {
                            Logger.logError("A tile postprocessor is set, but we did not get a mutable image, no supported when subsampling is enabled.");
                        } else {
                            Logger.logError("A tile postprocessor is set, but we did not get a mutable image, perhapes Android version too old?");
                        }
                    }
                }
            }
            // The stream is closed on success and on failure alike, so no open stream remains
            // after a decode.
            closeQuietly(image);
            return img;
        } catch (Throwable t) {
            closeQuietly(image);
            // Exceptions are logged and rethrown without a throws clause, which SneakyThrows
            // allows. Other throwables, such as errors, are reported and produce a null image.
            if (t instanceof Exception) {
                Logger.logErrorWithCause("Load Image Error TileImageMaker " + source + " " + tileX + " " + tileY + " ", t);
                throw (Exception) t;
            } else {
                Logger.reportError(StringTable.sd, t);
                return null;
            }
        }
    }

    @Override
    public String toString() {
        return this.tileX + ", " + this.tileY + ": " + this.image;
    }

    @Override
    public void dispose() {
        closeQuietly(this.image);
    }
    
    private static void closeQuietly(ConnectionStream cs) {
        if (cs != null) {
            try {
                cs.close();
            } catch (Exception ex) {
                // ignore
            }
        }
    }

    @Override
    public void setReady(boolean ready) {
        // Writes the same useMutable flag as setUseMutable.
        this.useMutable = ready;
    }

    private void loadTile(MapDescriptor md, Decoder decoder, int x, int y, boolean isSnapshot) {
        ConnectionStream image = null;
        int xx = 0;
        int yy = 0;

        int subsampling = 0;
        MapDescriptor child = null;
        // A virtual level has no tiles of its own. The loop walks the following descriptors of the
        // same atlas until it finds a non-virtual one, then converts the indices to that level.
        if (md.getInfo().isVirtual) {
            // take the tile from the next level that has its own tiles
            int index = md.index + 1;
            MapAtlas atlas = md.getParent();

            for (int i = 0; (child = atlas.getMapDescriptor(index)) != null; i++, index++) {

                if (child.getInfo().isVirtual) {
                    continue;
                }

                // Skipping i virtual levels gives subsampling i+1 and mask 2^(i+1). Example: x=13
                // with the first real level two steps on (i=1) gives mask 4, offset xx=1 and index
                // x=3.
                subsampling = i + 1;
                int mask = (1 << subsampling);
                xx = x % mask;
                yy = y % mask;
                x /= (mask);
                y /= (mask);
                break;
            }
            // No non-virtual level follows, so nothing is opened and no field changes.
            if (child == null) {
                return;
            }
        } else {
            child = md;
        }
        String fixedPath = child.getTilePath(x, y);
        String normalPath = child.getTileUrl(x, y);

        ConnectionStream tileSource = child.createTileSource(decoder);

        // This first attempt passes no status holder. On a miss, the code searches the child maps
        // and then makes the final attempt below.
        image = PackLoader.open(fixedPath, normalPath, tileSource, child.isPackage() ? 2 : 0, child.getInfo().remoteKeyNr, null);
        if (isMissing(image)) {
            if (this.useFallback) {
                closeQuietly(image);
                image = findCachedFile(child, decoder, x, y);
            }

            if (isMissing(image)) {
                // Snapshot loads stop after the cached searches. Otherwise a final attempt uses
                // mode 16 for non-package maps and records into status.
                if (!isSnapshot) {
                    closeQuietly(image);
                    image = PackLoader.open(fixedPath, normalPath, tileSource, child.isPackage() ? 2 : 16, child.getInfo().remoteKeyNr, this.status);
                }
            }
        }

        this.image = image;
        this.offsetX = xx;
        this.offsetY = yy;
        this.subsampling = subsampling;
    }

    public static javax.microedition.ui.Image createImage(MapDescriptor tile, Decoder decoder, int x, int y) {
        // Searches only the tile's children at these zero-based indices, then decodes with no
        // postprocessing, target 1 and no subsampling. The result is null when nothing is found.
        ConnectionStream image = findCachedFile(tile, decoder, x, y);
        
        javax.microedition.ui.Image h = decodeTile(false, tile, x, y, 1, image, 0, 0, 0);
        
        return h;
    }

    private static boolean isMissing(ConnectionStream image) {
        if (image == null) {
            return true;
        } else {
            return image.isEnded();
        }
    }

    /**
     * loop through all child descriptors until a tile is found.
     */
    public static ConnectionStream findCachedFile(MapDescriptor md, Decoder decoder, int x, int y) {
        ConnectionStream image = null;
        // loop through children to find tiles.
        if (md.children != null && !md.children.isEmpty()) {
            ConnectionStream tileSource = md.createTileSource(decoder);
            int index = 0;
            int size = md.children.size();
            // The search starts from the children list's current cursor and reads through
            // getCyclic with each loop index. A hit stores its loop index through setCursor.
            int format = md.children.getCursor();
            
            while (index < size) {
                MapDescriptor child = md.children.getCyclic(format, index);

                // The key number comes from the parent descriptor here, whereas loadTile uses the
                // child's.
                image = PackLoader.open(
                        child.getTilePath(x, y),
                        child.getInfo().tileAt(x, y),
                        tileSource, child.isPackage() ? 2 : 0, md.getInfo().remoteKeyNr, null);

                if (!isMissing(image)) {
                    md.children.setCursor(index);
                    break;
                }
                // Each miss is closed before the next child is tried, so only a hit is returned
                // open. The result is null when nothing matches or there are no children.
                closeQuietly(image);
                image = null;
                index++;
            }
        }
        return image;
    }
}
