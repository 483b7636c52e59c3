/*
 * Remote tile source bound to a base URL, with a built-in default. Each a() call builds a new
 * provider that reads tiles through a ResourceTileSource for that URL.
 */
package fendelor.tiles;

import org.oscim.h.a.f;

import app.map3.ResourceTileSource;

public class OpenScienceMapSource extends f {
    private String url;

    public OpenScienceMapSource() {
        this("http://opensciencemap.org/tiles/vtm");
    }

    public OpenScienceMapSource(String url) {
        super(url, "");
        this.url = url;
    }

    public org.oscim.h.c a() {
        return new org.oscim.h.a.e(this, new org.oscim.h.a.b.b_2(),
                new ResourceTileSource(url));
    }
}
