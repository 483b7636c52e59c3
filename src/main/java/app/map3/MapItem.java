/*
 * Holds a map's type and name together with the atlas it came from and an optional descriptor.
 * copy() makes a shallow duplicate that shares the same atlas and descriptor objects, and
 * setRenderer links a non-null descriptor to the stored atlas.
 */
package app.map3;

import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;

/**
 * A map type
 */
public class MapItem {

    private MapDescriptor renderer;

    private MapAtlas source;

    public String type;

    public String name;

    private void copyFrom(MapItem other) {
        this.type = other.type;
        this.name = other.name;
        this.renderer = other.renderer;
        this.source = other.source;
    }

    public MapItem copy() {
        MapItem result = new MapItem();
        result.copyFrom(this);
        return result;
    }

    public MapItem(MapAtlas source, String type, String name) {
        this.source = source;
        this.type = type;
        this.name = name;

    }

    private MapItem() {
    }

    @Override
    public String toString() {
        return "type=" + this.type + ";name=" + this.name;
    }

    public void setSource(MapAtlas source) {
        this.source = source;
    }

    public MapDescriptor getRenderer() {
        return renderer;
    }

    public void setRenderer(MapDescriptor renderer) {
        this.renderer = renderer;
        // The link is made only at this moment and only when both are non-null; a later setSource
        // call just replaces the field and does not re-link an already stored descriptor.
        if (this.renderer != null && source != null) {
            this.renderer.setParent(source);
        }
    }
}
