package app.poi;

import android.content.res.Resources;
import android.util.DisplayMetrics;

import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.util.DynamicArray;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapController;
import fendelor.places.PlaceLoader;
import fendelor.places.PlaceSet;

/**
 * One named source of POIs for the map and the place search: the global storage, the default
 * storage or a location database (PoiManager.getPoiLayers lists them in that order).
 * <p>
 * A layer remembers the area it was last asked for. hasChanged tells PoiManager that the map must
 * collect again: after new content (auto refresh, set by inserts and cleared by queries) or when
 * the map centre left that area.
 */
public abstract class PoiLayer extends PlaceLoader {

    private boolean autoRefresh;
    private BoundingBox lastArea;
    /** The map resolution (metres per pixel) of the last collect. */
    protected double collectedRadius;

    public PoiLayer(String name) {
        super(name);
    }

    /**
     * The place search finds the layer's POIs by name.
     */
    @Override
    public PlaceSet load(String query) {
        return searchByName(query);
    }

    /**
     * Adds the POIs of the given categories inside the box to the collection; level is the cluster
     * level (0 the single POIs, a negative one is taken from the size of the box).
     */
    public abstract void queryPois(BoundingBox box, DynamicArray<Integer> categories, int level,
            PoiCollection result);

    public abstract PlaceSet searchByName(String term);

    protected void setAutoRefresh(boolean autoRefresh) {
        this.autoRefresh = autoRefresh;
    }

    /**
     * True while new content waits to be collected, before the first collect, and when pos lies
     * outside the area of the last collect.
     */
    public boolean hasChanged(Coordinate pos) {
        if (autoRefresh || lastArea == null) {
            return true;
        }
        return pos != null && !lastArea.contains(pos);
    }

    /**
     * Collects the POIs shown around the map centre. The area spans the screen at the map's
     * resolution (MapController.getRadius, metres per pixel), so a map zoomed far out asks for a
     * large area and the query returns the clusters of the matching level. Without duplicates, a
     * POI already in the result (same id) is not added again.
     */
    public void collectPois(boolean allowDuplicates, Coordinate center,
            DynamicArray<Integer> categories, PoiCollection result) {
        AppHost app = AppContext.getApp();
        MapController controller = app != null ? app.getMapController() : null;
        if (center == null || controller == null) {
            return;
        }
        DisplayMetrics screen = Resources.getSystem().getDisplayMetrics();
        collectedRadius = controller.getMetresPerPixel();
        double halfSideMeters = collectedRadius * Math.max(screen.widthPixels, screen.heightPixels) / 2.0;
        // The same kilometres-to-degrees factor as PoiManager's cluster cell size.
        BoundingBox area = new BoundingBox(center, halfSideMeters / 1000.0 * 0.009259259258);
        PoiCollection found = new PoiCollection();
        queryPois(area, categories, -1, found);
        lastArea = area;
        for (Poi poi : found.getPois()) {
            if (allowDuplicates || !containsId(result, poi)) {
                result.add(poi);
            }
        }
    }

    private static boolean containsId(PoiCollection collection, Poi poi) {
        for (Poi other : collection.getPois()) {
            if (other.getId() != null && other.getId().equals(poi.getId())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        return getName();
    }
}
