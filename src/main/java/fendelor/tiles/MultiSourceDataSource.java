/*
 * Data source that stores a directory path and a name filter as options and serves tiles through a
 * MultiSourceProvider built from them. open stores both options and then calls initSource, which
 * creates the provider once and reloads its file index on each call. c() drops the provider so a
 * later initSource builds a new one.
 */
package fendelor.tiles;

import java.io.File;
import java.io.IOException;

public class MultiSourceDataSource extends org.oscim.h.d {
    File dir;
    MultiSourceProvider source;
    org.oscim.h.a.a.b_2 indexReader;
    org.oscim.h.a.a.a.a_2 tileLoader;
    org.oscim.h.a.a.a.b_2 tileReader;

    public MultiSourceDataSource() {
    }

    public void a(org.oscim.h.a.c l) {
        super.a(l);
        if (source != null) {
            source.setListener(l);
        }
    }

    public boolean open(String fileName, String filter) {
        a("path", fileName);
        // A null filter becomes empty because MapFileIndex.load calls filter.length() and treats
        // an empty filter as none.
        a("filter", filter == null ? "" : filter);
        initSource();
        return true;
    }

    public void initSource() {
        if (source == null) {
            try {
                // The provider reads "path" in its constructor, so the option must be stored
                // first. If the constructor throws IOException, source stays null, open() is
                // skipped and open still returns true.
                source = new MultiSourceProvider(this) {
                    @Override
                    protected boolean acceptSource(String sourceName,
                            boolean activeSource) {
                        return MultiSourceDataSource.this.acceptSource(
                                sourceName, activeSource);
                    }
                };
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (source != null) {
            source.open();
        }
    }

    public org.oscim.h.d.a_2 b() {
        if (!c.containsKey("path")) {
            return new org.oscim.h.d.a_2(
                    "no multi source directory set");
        }
        // Without a "path" entry, the branch above returns an error result; otherwise the
        // directory and tile loader are set up and a_2.a is returned.
        dir = new File(c.get("path"));
        tileLoader = new org.oscim.h.a.a.a.a_2();
        return org.oscim.h.d.a_2.a;
    }

    public org.oscim.h.c a() {
        return source;
    }

    public void c() {
        tileLoader = null;
        tileReader = null;
        dir = null;
        source.close();
        source = null;
        if (indexReader != null) {
            indexReader.a();
            indexReader = null;
        }
    }

    /**
     * Subclasses override this to choose which map files are used; the default accepts all of
     * them.
     */
    protected boolean acceptSource(String sourceName, boolean activeSource) {
        return true;
    }
}
