package org.oscim.e.a;

/**
 * Stand-in for the vector map renderer (not the real library): a marker on the map (MarkerItem):
 * title, description, point and, optionally, a symbol of its own.
 */
public class a_2 {
    /** Where the symbol's anchor lies on its bitmap (HotspotPlace). */
    public enum a_3 {
        NONE, CENTER, BOTTOM_CENTER, TOP_CENTER, RIGHT_CENTER, LEFT_CENTER
    }

    public final String title;
    public final String description;
    public final org.oscim.c.c point;
    private d marker;

    public a_2(String title, String description, org.oscim.c.c point) {
        this.title = title;
        this.description = description;
        this.point = point;
    }

    /** Gives the item a symbol of its own. */
    public void a(d marker) {
        this.marker = marker;
    }

    /** The item's own symbol, or null. */
    public d getMarker() {
        return marker;
    }
}
