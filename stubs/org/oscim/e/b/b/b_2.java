package org.oscim.e.b.b;

/**
 * Stand-in for the vector map renderer (not the real library): the layer of vector tiles from a
 * tile source (VectorTileLayer), drawn with a render theme.
 */
public class b_2 extends org.oscim.e.c {
    private org.oscim.h.d tileSource;
    private org.oscim.g.f theme;

    public b_2(org.oscim.f.c map) {
        super(map);
    }

    /** Opens the tile source and takes it; false (keeping none) when it does not open. */
    public boolean setTileSource(org.oscim.h.d source) {
        tileSource = null;
        org.oscim.h.d.a_2 result = source.b();
        if (!result.isSuccess()) {
            android.util.Log.w("VectorTileLayer", "tile source not opened: " + result.getErrorMessage());
            return false;
        }
        tileSource = source;
        return true;
    }

    /** The open tile source, or null. */
    public org.oscim.h.d getTileSource() {
        return tileSource;
    }

    public void setTheme(org.oscim.g.f theme) {
        this.theme = theme;
    }

    public org.oscim.g.f getTheme() {
        return theme;
    }
}
