package org.oscim.h;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the vector map renderer (not the real library): a source of map tiles
 * (TileSource). It keeps string options (c), is opened with b(), gives its data through a() and
 * is closed with c().
 */
public abstract class d {
    /** Result of opening a tile source: a (the one success value) or an error message. */
    public static class a_2 {
        public static final a_2 a = new a_2();

        private final String errorMessage;

        private a_2() {
            errorMessage = null;
        }

        public a_2(String errorMessage) {
            this.errorMessage = errorMessage;
        }

        public boolean isSuccess() {
            return this == a;
        }

        public String getErrorMessage() {
            return errorMessage;
        }

        @Override
        public String toString() {
            return isSuccess() ? "success" : "error: " + errorMessage;
        }
    }

    /** Options by name. */
    protected final Map<String, String> c = new HashMap<String, String>();
    private org.oscim.h.a.c cache;

    protected d() {
    }

    /** Opens the source. */
    public abstract a_2 b();

    /** The source's data. */
    public abstract c a();

    /** Closes the source. */
    public abstract void c();

    /** Sets an option. */
    public void a(String key, String value) {
        c.put(key, value);
    }

    /** An option, or null. */
    public String a(String key) {
        return c.get(key);
    }

    /** Sets the tile cache. */
    public void a(org.oscim.h.a.c cache) {
        this.cache = cache;
    }

    public org.oscim.h.a.c getCache() {
        return cache;
    }
}
