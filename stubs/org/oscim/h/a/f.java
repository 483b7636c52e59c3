package org.oscim.h.a;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Stand-in for the vector map renderer (not the real library): a tile source whose tiles are
 * fetched from a URL (UrlTileSource). Subclasses give the data source.
 */
public abstract class f extends org.oscim.h.d {
    private final String url;
    private final String tilePath;

    protected f(String url, String tilePath) {
        this.url = url;
        this.tilePath = tilePath;
    }

    /** Succeeds when the URL is well formed. */
    @Override
    public org.oscim.h.d.a_2 b() {
        try {
            new URL(url);
            return org.oscim.h.d.a_2.a;
        } catch (MalformedURLException e) {
            return new org.oscim.h.d.a_2("invalid url " + url);
        }
    }

    @Override
    public void c() {
    }

    public String getUrl() {
        return url;
    }

    public String getTilePath() {
        return tilePath;
    }
}
