package app.poi;

import shared.onyx.file.ServerConfig;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.TileScheme;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.poi.PoiFactory;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Producer;
import shared.onyx.web.QueryParams;
import shared.onyx.web.RestClient;
import shared.onyx.web.dto.PoiDto;

import fendelor.places.PlaceSet;

/**
 * The global POI storage: the POIs the POI service (ServerConfig.pois) returns for an area, as
 * PoiDto objects that PoiFactory turns into (hidden) POIs or clusters.
 * <p>
 * The request names the box ("south", "north", "west", "east"), the cluster level and the
 * categories (ids joined by ','). What the last collectPois loaded is kept: collectCached serves
 * it again without a request while the map resolution is the one it was loaded at
 * (getLoadedRadius).
 */
public class PackFile extends PoiLayer {

    private RestClient<PoiDto> client = new RestClient<PoiDto>(new Producer<Object>() {
        @Override
        public Object produce() {
            return ServerConfig.getInstance().buildUrl(ServerConfig.pois);
        }
    }, PoiDto.class, false);

    private PoiCollection cached = new PoiCollection();
    private double loadedRadius;

    public PackFile() {
        super(PoiTypes.getInstance().globalCategory.getLabel());
    }

    /**
     * Asks the POI service; a failed request throws an unchecked exception (PoiManager catches
     * it).
     */
    @Override
    public void queryPois(BoundingBox box, DynamicArray<Integer> categories, int level,
            PoiCollection result) {
        QueryParams params = new QueryParams()
                .addParam("south", String.valueOf(box.getSouth()))
                .addParam("north", String.valueOf(box.getNorth()))
                .addParam("west", String.valueOf(box.getWest()))
                .addParam("east", String.valueOf(box.getEast()))
                .addParam("level", String.valueOf(level < 0 ? TileScheme.zoomLevelFor(box) : level));
        if (categories != null) {
            StringBuilder ids = new StringBuilder();
            for (Integer id : categories) {
                if (ids.length() > 0) {
                    ids.append(',');
                }
                ids.append(id);
            }
            params.addParam("categories", ids.toString());
        }
        try {
            for (PoiDto dto : client.queryList(params)) {
                result.add(PoiFactory.fromDto(dto));
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new IllegalStateException("POI service: " + e.getMessage(), e);
        }
    }

    /**
     * Loads the area around center and keeps it as the cached content.
     */
    @Override
    public void collectPois(boolean allowDuplicates, Coordinate center,
            DynamicArray<Integer> categories, PoiCollection result) {
        PoiCollection loaded = new PoiCollection();
        super.collectPois(true, center, categories, loaded);
        synchronized (this) {
            cached = loaded;
            loadedRadius = collectedRadius;
        }
        for (Poi poi : loaded.getPois()) {
            result.add(poi);
        }
    }

    /**
     * Adds the cached POIs whose category is in filter.
     */
    public synchronized void collectCached(PoiCollection result, DynamicArray<Integer> filter) {
        for (Poi poi : cached.getPois()) {
            if (filter == null || filter.contains(poi.getCategory())) {
                result.add(poi);
            }
        }
    }

    public synchronized double getLoadedRadius() {
        return loadedRadius;
    }

    /**
     * Searches the cached POIs: those whose name contains term, ignoring case.
     */
    @Override
    public synchronized PlaceSet searchByName(String term) {
        DynamicArray<Feature> found = new DynamicArray<Feature>();
        String lower = term.toLowerCase();
        for (Poi poi : cached.getPois()) {
            String name = poi.getName();
            if (name != null && name.toLowerCase().indexOf(lower) >= 0) {
                found.add(poi);
            }
        }
        return new PoiDatabase.PoiResultList(found);
    }
}
