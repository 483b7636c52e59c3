/*
 * Draws raster overlay tiles from a map atlas into the Graphics of a requested cell. The
 * constructor opens .pk and .pk2 packages through their properties.mf, and other paths through the
 * SourceType matching them; otherwise it logs and leaves the atlas unset. onCell shifts the zoom
 * by the closed state, finds the descriptor with that id, and applies the layer's alpha when one
 * exists. It then draws one tile, or four quadrant tiles for a 512-wide target with 256-pixel
 * tiles, and restores full alpha afterwards. Each tile is loaded synchronously by loadTile,
 * wrapped in a TileLoader, drawn, and its image recycled.
 */
package fendelor.map.overlay;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.IndexListener;
import shared.onyx.file.FileTask;
import shared.onyx.marker.ElevationMarker;
import shared.onyx.util.Logger;

import app.map3.TileImageSource;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapAtlas2;
import fendelor.map.atlas.MapDescriptor;
import fendelor.map.loader.SourceType;

/**
 * The {@link FileOverlayTileSource} class provides tile data for rendering a raster overlay.
 *
 */
public class FileOverlayTileSource implements IndexListener {
   /**
    * Stays null when neither the package suffixes nor any SourceType match the path.
    */
   private MapAtlas overlay;

   public FileOverlayTileSource(String filePath) throws Exception {
      if (filePath.endsWith(".pk") || filePath.endsWith(".pk2")) {
         // Package paths are treated as containers, and the manifest is read from inside them
         // through joinPath.
         this.overlay = MapAtlas2.fromFile(FileTask.joinPath(filePath, "properties.mf"));
      } else {
         SourceType drawer = SourceType.forPath(filePath);
         if (drawer != null) {
            this.overlay = drawer.load(filePath).getAtlas();
         } else {
            Logger.logError("Overlay not supported '" + filePath + "'!");
         }
      }
   }

   /**
    * Only descriptor 0 is consulted: an open first descriptor with closed requested gives +1 (zoom
    * 5 becomes 6), a closed one with open requested gives -1, and matching states or a missing
    * descriptor give 0.
    */
   private int adjustment(boolean closed) {
      // Shift the zoom level when the overlay's closed state differs from the requested one
      AirspaceShape desc = overlay.getMapDescriptor(0);
      if (desc != null) {
         if (!desc.isClosed() && closed) {
            return 1;
         } else if (desc.isClosed() && !closed) {
            return -1;
         }
      } else {
         Logger.logError("No map descriptor found in overlay " + overlay);
      }
      return 0;
   }

   /**
    * The marker must be a Graphics, since it is cast directly; any exception here is caught and
    * logged rather than propagated.
    */
   @Override
   public void onCell(ElevationMarker displayGraphics, int col, int row, int zoomLevel, boolean closed) {
      try {
         Graphics graphics = (Graphics) displayGraphics;
         // When graphics.getWidth() reports 512 and overlay tiles are 256, one requested cell is built
         // from four overlay tiles.
         boolean qhdOnly = graphics.getWidth() == 512 && getTileSize() == 256;
         // zoomLevel is overwritten, so the catch message reports the adjusted level, not the
         // requested one.
         zoomLevel = zoomLevel + adjustment(closed);
         MapDescriptor layer = overlay.findDescriptorById(zoomLevel);
         if (layer != null) {
            // A non-null alpha comes only from a MapAtlas2 parent; otherwise the current alpha is
            // left unchanged.
            Integer alpha = lookupColor(layer);
            if (alpha != null) {
               graphics.setAlpha(alpha);
            }

            try {
               boolean[] pow2 = new boolean[1];
               if (!qhdOnly) {
                  drawSubTile(col, row, graphics, layer, 0, 0, pow2);
               } else {
                  // Each requested cell covers a 2×2 block of overlay tiles: col 3, row 2 gives
                  // tiles (5,3), (6,3), (5,4) and (6,4), drawn at pixel offsets 0 or 256.
                  int subCol = col * 2 - 1;
                  int subRow = row * 2 - 1;
                  drawSubTile(subCol, subRow, graphics, layer, 0, 0, pow2);
                  drawSubTile(subCol + 1, subRow, graphics, layer, 256, 0, pow2);
                  drawSubTile(subCol, subRow + 1, graphics, layer, 0, 256, pow2);
                  drawSubTile(subCol + 1, subRow + 1, graphics, layer, 256, 256, pow2);
               }
            } finally {
               // The finally block restores opaque drawing even if a sub tile throws, but only
               // when alpha was changed.
               if (alpha != null) {
                  graphics.setAlpha(255);
               }
            }
         }
      } catch (Exception e) {
         // Failures of one cell are logged with its column, row and adjusted zoom, so drawing of
         // other cells continues.
         Logger.logErrorWithCause("MapOverlayTileSource.drawTile(" + col + ", " + row + ", " + zoomLevel + ")", e);
      }
   }

   /**
    * Draw a QHD sub tile.
    * 
    * <pre>
    *     -------  ---------
    *    |       ||    1    |
    *    |   0   ||         |
    *     -------  ---------
    *     -------  ---------
    *    |       ||    3    |
    *    |   2   ||         |
    *     -------  ---------
    * </pre>
    * 
    * @param originX x offset of the sub tile
    * @param originY y offset of the sub tile
    */
   protected void drawSubTile(final int col, final int row, Graphics painter, MapDescriptor layer, int originX, int originY, boolean[] pow2) throws InterruptedException {
      // A tile that fails to load, or has no image, draws nothing and leaves its area untouched.
      TileLoader load = loadTile(layer, col, row);
      if (load != null) {
         if (load.getImage() != null) {
            painter.drawImage(load.getImage(), originX, originY, 20);
            // The image is marked for recycling only after it has been drawn.
            load.getImage().recycleLater();
         }
      }
   }

   /**
    * The alpha is looked up in the parent atlas by the layer's priority, and null is returned for
    * any other parent type.
    */
   private Integer lookupColor(MapDescriptor layer) {
      if (layer != null && layer.getParent() != null  && layer.getParent() instanceof MapAtlas2) {
         MapAtlas2 atlas = (MapAtlas2) layer.getParent();
         Integer alpha = atlas.getZoomParam(layer.getPriority());
         return alpha;
      }
      return null;
   }

   /**
    * Load a single tile of an overlay.
    *
    * @param layer
    * @param col indexes tile on x-axis
    * @param row indexes tile on y-axis
    */
   private TileLoader loadTile(MapDescriptor layer, int col, int row) throws InterruptedException {
      // The source is reset to not ready, loaded with true here (run passes false), captured by
      // TileLoader, and then disposed in finally whether or not loading threw.
      TileImageSource source = TileImageSource.create(layer, col, row);
      try {
         source.setReady(false);
         source.loadInto(null, true);
         return new TileLoader(source);
      } finally {
         source.dispose();
      }
   }

   /**
    * Allow an async load of a tile image.
    */
   static class TileLoader implements Runnable {
      /**
       * Null when the source was not ready at construction; run only loads in that case.
       */
      private Image image;
      private TileImageSource loader;

      public TileLoader(TileImageSource source) {
         // The texture is captured only if the preceding load left the source ready.
         if (source.isReady()) {
            this.image = source.getTexture();
         }
         this.loader = source;
      }

      public Image getImage() {
         return image;
      }

      @Override
      public String toString() {
         return "imageAndLoad " + loader;
      }

      /**
       * Async load of image from described source.
       */
      @Override
      public void run() {
         // Loading happens only when no image was captured; failures are logged without the cause,
         // and the loader is disposed in every case.
         if (image == null) {
            try {
               loader.loadInto(null, false);
            } catch (Exception cause) {
               Logger.logError("Loading overlay tile failed '" + loader + "'!");
            } finally {
               loader.dispose();
            }
         }
      }
   }

   /**
    * Tile size comes from the first descriptor's tiled width and is compared with 256 in onCell.
    */
   public int getTileSize() {
      return overlay.getMapDescriptor(0).getInfo().tiledWidth;
   }
}
