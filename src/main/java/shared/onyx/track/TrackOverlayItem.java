/*
 * Shows a single track point as a map POI. obtain builds the item once per point data and caches
 * it there. The item keeps the provider and the point so that removeFromProvider can delete the
 * point from the provider's list.
 */
package shared.onyx.track;

import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;
import shared.onyx.poi.catalog.PoiTypes;

public class TrackOverlayItem extends Poi {

    private TrackProvider provider;
    private TrackPoint navPoint;


    public TrackOverlayItem(TrackProvider provider, TrackPoint point) {
        // Title and int field come from the point's data; the fourth field holds the properties
        // (Track.toTrackPoint writes them there), among them a navigation waypoint's turn type.
        super(point.getData().getTitle(), point.getData().getIntField(), point);
        this.provider = provider;
        this.navPoint = point;
        // Properties are applied only when the extra string is non-empty.
        String extra = point.getData().getExtra();
        if (extra != null && extra.length() > 0) {
            setPropertiesJson(extra);
        }
    }

    /**
     * Returns null when the point has no data; otherwise every call for the same data returns the
     * same item.
     */
    public static Poi obtain(TrackProvider provider, TrackPoint point) {
        PointData pd = point.getData();
        if (pd == null) {
            return null;
        } else if (pd.overlay == null) {
            pd.overlay = new TrackOverlayItem(provider, point);
        }
        return pd.overlay;
    }

    public TrackProvider getProvider() {
        return provider;
    }

    /**
     * Items of the endpoint category are treated as unnamed.
     */
    private boolean isUnlisted() {
        return getCategory() == PoiTypes.getInstance().endpoint.getId();
    }

    /**
     * Falls back to the formatted anchor coordinate when there is no name or the item is an
     * endpoint.
     */
    public String getDisplayName() {
        String name = this.getName();
        if (name == null || isUnlisted()) {
            return Coordinate.formatter.map(getAnchor().getPoint());
        } else {
            return name;
        }
    }
    @Override
    public boolean isShown() {
        return true;
    }

    public void removeFromProvider() {
        provider.getPoints().removeValue(navPoint);
    }
}
