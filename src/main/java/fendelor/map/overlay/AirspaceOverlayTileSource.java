/*
 * Paints airspace overlay content onto one map tile image for a given chart. The constructor sorts
 * the paths into raster layers (by the loader suffixes), OpenAIR files and remaining feature
 * files. Feature and OpenAIR files are loaded into spatial indexes, and raster files are wrapped
 * in one combined listener. drawIcon then draws into the same Graphics in a fixed order: the
 * raster layer, only while active; feature cells at a level picked from the chart's area; then
 * OpenAIR cells. The level is cached for the last chart object and recomputed only when a
 * different chart is passed.
 */
package fendelor.map.overlay;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.airspace.model.AirspaceCollector;
import shared.onyx.airspace.model.IndexCell;
import shared.onyx.airspace.model.IndexListener;
import shared.onyx.airspace.model.OverlayLoader;
import shared.onyx.airspace.model.SpatialIndex;
import shared.onyx.airspace.loader.LoaderRegistry;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.TileScheme;
import shared.onyx.util.FileGroup;

import app.map3.IconProvider;
import fendelor.map.overlay.element.ElementRenderer;

public class AirspaceOverlayTileSource implements IconProvider {
   /**
    * Chart for which level was last computed, compared by identity in drawIcon to skip
    * recomputing.
    */
   private AirspaceShape lastSource;
   /**
    * Index into TileScheme.ZOOM_FACTORS used as the feature query level; 0 until updateLevel first
    * runs.
    */
   private int level;

   /**
    * Changed through setActive; gates only the raster pass, while feature and OpenAIR drawing
    * ignore it.
    */
   private boolean enabled = true;
   /**
    * Feature cells loaded from the overlay files.
    */
   private SpatialIndex features;
   /**
    * The rendering engine.
    */
   private ElementRenderer renderer;
   /**
    * Raster overlay source.
    */
   private IndexListener rasterSource;
   /**
    * OpenAIR overlay data.
    */
   private AirspaceCollector openAirSource;
   /**
    * The OpenAIR airspaces, drawn as the features are.
    */
   private SpatialIndex openAir;

   public AirspaceOverlayTileSource(String[] filePaths) throws Exception {
      FileGroup layers = new FileGroup(LoaderRegistry.suffixes);
      FileGroup openair = new FileGroup(new String[] { ".openair" });
      FileGroup features = new FileGroup(null);

      FileGroup.assignGroups(filePaths, new FileGroup[] { layers, openair, features });
      // A group that received no paths leaves its field null, and drawIcon checks each field
      // before its drawing pass.
      if (features.getEntries().size() > 0) {
         this.features = OverlayLoader.loadOverlay(features.toArray(), null);
      }
      this.renderer = new ElementRenderer();

      if (layers.getEntries().size() > 0) {
         this.rasterSource = OverlayTileSourceFactory.createSources(layers.toArray());
      }
      if (openair.getEntries().size() > 0) {
         String[] openAirFilePaths = openair.toArray();
         // The same loaded index is kept in openAir for drawing and wrapped by the collector
         // handed out by getOpenAirSource.
         this.openAirSource = new AirspaceCollector(this.openAir = OverlayLoader.loadOverlay(openAirFilePaths, AirspaceCollector.defaultOptions));
      }
   }

   /**
    * Update rendering state.
    */
   private void updateLevel(AirspaceShape airspaceSource) {

      // Retrieve source area
      double area = airspaceSource.getArea();

      // Determine minimum feature size
      int n;
      // Scans from the largest index down and stops at the first factor smaller than the area; for
      // factors 1, 4, 16 and area 10 it stops at n = 1, and if no factor is smaller n ends at -1.
      for (n = TileScheme.ZOOM_FACTORS.length - 1; n >= 0; --n) {
         if (TileScheme.ZOOM_FACTORS[n] < area) {
            break;
         }
      }
      if (n < 0) {
         n = 0;
      }
      this.level = n;
      // Remembering the chart lets drawIcon skip this scan while the same chart object keeps being
      // passed.
      this.lastSource = airspaceSource;
   }

   @Override
   public Image drawIcon(AirspaceShape chart, float weight, int backX, int backY, Image result) {
      final int w = result.getWidth();
      final int h = result.getHeight();

      // Identity comparison, so an equal but distinct chart object still triggers a new level.
      if (chart != lastSource) {
         updateLevel(chart);
      }

      // Front surface
      final int frontLeft = w * (backX - 1);
      // The tile origin in chart pixels is taken one tile back from the given indices: with w =
      // 256 and backX = 3, frontLeft is 512.
      final int frontTop = h * (backY - 1);
      // The query box spans one extra tile on every side, from (frontLeft - w, frontTop - h) to
      // (frontLeft + 2w, frontTop + 2h); with w = 256 and frontLeft = 512 that is x 256 to 1024,
      // so elements crossing the tile edge are still found.
      Coordinate frontTopLeft = chart.pointAt(frontLeft - w, frontTop - h);
      Coordinate frontRightBottom = chart.pointAt(frontLeft + w + w, frontTop + h + h);

      // Draw overlay
      Graphics painter = result.getGraphics();

      // Draw raster source, if enabled
      if (enabled && rasterSource != null) {
         // A negative chart priority skips the raster pass entirely.
         int priority = chart.getPriority();
         if (priority >= 0) {
            rasterSource.onCell(painter, backX, backY, priority, chart.isClosed());
         }
      }
      // Lookup feature KML cells
      if (features != null) {
         // Latitudes are passed bottom edge first, then top; longitudes left, then right.
         IndexCell[] cells = features.queryCells(
                 level,
                 frontRightBottom.getLatitude(),
                 frontTopLeft.getLatitude(),
                 frontTopLeft.getLongitude(),
                 frontRightBottom.getLongitude()
              );
         BoundingBox cellBounds = new BoundingBox(frontLeft, frontTop, frontLeft + w, frontTop + h);
         // Passing the negated tile origin as the draw origin shifts chart pixel positions into
         // tile-local coordinates.
         renderer.drawElements(painter, chart, -frontLeft, -frontTop, cells, cellBounds);
      }
      // OpenAIR airspaces, from the one level their index is built for
      if (openAir != null) {
         // OpenAIR cells are queried at the low end of the collector's default range rather than
         // at the area-based level.
         IndexCell[] cells = openAir.queryCells(AirspaceCollector.defaultOptions.getRange().getLow(),
                 frontRightBottom.getLatitude(), frontTopLeft.getLatitude(),
                 frontTopLeft.getLongitude(), frontRightBottom.getLongitude());
         renderer.drawElements(painter, chart, -frontLeft, -frontTop, cells, new BoundingBox(frontLeft, frontTop, frontLeft + w, frontTop + h));
      }

      // The same image passed in is returned, now drawn on.
      return result;
   }

   @Override
   public boolean isActive() {
      return this.enabled;
   }

   @Override
   public void setActive(boolean enable_) {
      this.enabled = enable_;
   }

   /**
    * Null when no .openair path was given to the constructor.
    */
   public AirspaceCollector getOpenAirSource() {
      return openAirSource;
   }
}
