/*
 * Builds one map tile image, first from a cached tile under the tile's child maps, otherwise by
 * stitching four tiles of the fallback level into a 512×512 image. loadInto fills the image field
 * and passes any result through the tile postprocessor; the getters only read that field and
 * dispose clears it. Constructor coordinates are one-based, because every lookup subtracts one,
 * either directly or inside TileImageMaker.
 */
package app.map3;

import shared.onyx.file.IntHolder;
import fendelor.map.atlas.MapAtlas2;
import fendelor.map.atlas.MapDescriptor;
import fendelor.stream.CachedInputStream.Decoder;

public class TileImage extends TileImageSource {
    private javax.microedition.ui.Image image;

    private IntHolder lock = new IntHolder();

    private MapDescriptor tile;
    private MapDescriptor fallbackTile;
    private int tileX;
    private int tileY;

    public TileImage(MapDescriptor tile, int x, int y) {
        MapAtlas2 atlas = (MapAtlas2) tile.getParent();

        this.tile = tile;
        // The descriptor returned by getTileAt on the parent atlas is the one that the four-tile
        // composition in loadInto reads from.
        this.fallbackTile = atlas.getTileAt(tile);
        
        this.tileX = x;
        this.tileY = y;
    }

    @Override
    public boolean isReady() {
        return this.image != null;
    }

    @Override
    public int getSize() {
        return 0;
    }

    @Override
    public void loadInto(Decoder decoder, boolean isSnapshot) {
        // createImage returns null when no child map holds this tile or its data cannot be
        // decoded, and that null triggers the composition below.
        image = TileImageMaker.createImage(tile, decoder, tileX - 1, tileY - 1);
        if (image == null) {
            // compose the tile from four tiles of the fallback level
            int x = tileX * 2 - 1;
            // Example: tileX=3, tileY=5 gives x=5, y=9. TileImageMaker subtracts one again, so
            // zero-based tile (2,4) is built from fallback tiles 4..5 by 8..9, which is twice each
            // index plus its neighbour.
            int y = tileY * 2 - 1;

            javax.microedition.ui.Image image = javax.microedition.ui.Image.createImage(256 * 2, 256 * 2, false);
            javax.microedition.ui.Graphics gr = image.getGraphics();
            try {

                drawTile(gr, 0, 0, this.fallbackTile, decoder, isSnapshot, x + 0, y + 0);
                drawTile(gr, 256, 0, this.fallbackTile, decoder, isSnapshot, x + 1, y + 0);

                drawTile(gr, 0, 256, this.fallbackTile, decoder, isSnapshot, x + 0, y + 1);
                drawTile(gr, 256, 256, this.fallbackTile, decoder, isSnapshot, x + 1, y + 1);

            } catch (Exception ex) {
                // A single failing quarter discards the whole composite, so isReady stays false
                // instead of reporting a partly drawn tile.
                image = null;
            }

            this.image = image;
        }
        
        
        if (this.image != null) {
            this.image = TiledMapPostprocessorManager.getInstance().drawIcon(tile, 1.0F, tileX, tileY, image);
        }
    }

    @Override
    public javax.microedition.ui.Image getTexture() {
        return image;
    }

    @Override
    public javax.microedition.ui.Image getImage(int subsampling) {
        return image;
    }

    @Override
    public void dispose() {
        if (this.image != null) {
            this.image = null;
        }
    }

    private void drawTile(javax.microedition.ui.Graphics gr, int x, int y, MapDescriptor fallback, Decoder decoder, boolean isSnapshot, int mx, int my) throws Exception {
        javax.microedition.ui.Image image = null;
        // Fallback and mutable output are switched off so the maker reads only this exact tile and
        // getTexture skips the postprocessor. loadInto applies the postprocessor once, to the
        // finished composite.
        TileImageMaker imageMaker = new TileImageMaker(fallback, mx, my);
        imageMaker.setUseFallback(false);
        imageMaker.setUseMutable(false);
        imageMaker.loadInto(decoder, isSnapshot);

        if (imageMaker.isReady()) {
            image = imageMaker.getTexture();
        }
        imageMaker.dispose();

        if (image == null) {
            throw new Exception("Image can not be loaded!");
        }

        // anchor 20: top left
        gr.drawImage(image, x, y, 20);
    }
}
