/*
 * Indexes the .map files under a directory, building a reader for each and answering which readers
 * cover a given box. load walks the directory and keeps one reader per lower-cased file name,
 * marking the one with the smallest modified time as active. It then runs close() on the previous
 * table and swaps in the new one. tilesAt filters the current table through acceptSource and a
 * bounds test. Because the table is replaced as a whole, a scan that cannot build its file list
 * leaves the earlier sources in place.
 */
package fendelor.tiles;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.io.file.UriUtil;

import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.util.Logger;

public class MapFileIndex {
    /**
     * Lower-cased and suffixed with .map, this picks a single file; an empty filter admits every
     * .map file.
     */
    private String filter;
    private String path;
    private Hashtable<String, MapFileSource> sources = new Hashtable<String, MapFileSource>();
    /**
     * Set by load to the kept source with the smallest modified time; tilesAt tells acceptSource
     * whether each source is this one.
     */
    private MapFileSource activeSource;

    public MapFileIndex(String path, String filter) {
        this.path = path;
        this.filter = filter;
    }

    /**
     * One indexed file: its lower-cased name, the bounding box taken from its reader, and the
     * reader itself.
     */
    public class MapFileSource {
        public boolean active;
        public String name;
        public org.oscim.c.a_2 bounds;
        public org.oscim.h.a.a.e mapReader;

        public MapFileSource(String name, org.oscim.c.a_2 boundingBox, org.oscim.h.a.a.e mapReader) {
            this.name = name;
            this.bounds = boundingBox;
            this.mapReader = mapReader;
        }

        public boolean intersects(org.oscim.c.a_2 otherBounds) {
            if (bounds != null) {
                return bounds.a(otherBounds);
            }
            return false;
        }
    }

    public void load(String directory) {
        long start_ms = System.nanoTime();
        FileList contentList = null;
        try {
            // If building the list throws, contentList stays null and the scan is skipped, leaving
            // sources and activeSource as they were.
            contentList = new FileList(2, new String[] { directory }, 1) {
                // below the top level only folders starting with "vt" are scanned
                @Override
                protected boolean shouldScan(String url, int depth) {
                    if (depth > 0) {
                        if (FileTask.getFileName(url).toLowerCase()
                                .startsWith("vt")) {
                            return true;
                        }
                        return false;
                    }
                    return true;
                }
            };
        } catch (Exception err) {
            Logger.logErrorWithCause("MapFileIndex " + directory, err);
        }
        Hashtable<String, MapFileSource> newSources = new Hashtable<String, MapFileSource>();
        if (contentList != null) {
            int listIndex = 0;
            String name = null;
            // Example: filter "Alps" gives name "alps.map", so only a file with that name,
            // ignoring case, is indexed.
            if (filter.length() > 0) {
                name = filter.toLowerCase() + ".map";
            }
            // Holds the smallest modified time seen so far. Starting at Long.MAX_VALUE lets the
            // first kept source win unless a later one is strictly older; with equal times the
            // earlier one stays.
            long timestampRef = Long.MAX_VALUE;
            MapFileSource innerActiveSource = null;
            while (listIndex < contentList.size()) {
                FileList.Entry contentEntry = contentList.get(listIndex);
                String sourceName = contentEntry.getFileName().toLowerCase();
                if (sourceName.endsWith(".map")
                        && ((name == null)
                                || ((name != null) && name
                                        .equalsIgnoreCase(sourceName)))) {
                    String filePath = contentEntry.url;
                    filePath = UriUtil.toAbsolutePath(filePath);
                    org.oscim.h.a.a.e mapReader = new org.oscim.h.a.a.e();
                    mapReader.b(filePath);
                    // A reader is kept only when b() returns the same a_2.a constant that
                    // MultiSourceDataSource.b() returns once it is set up; otherwise it goes to
                    // c(), the call close() makes on each kept reader.
                    if (org.oscim.h.d.a_2.a == mapReader.b()) {
                        org.oscim.c.a_2 boundingBox = mapReader
                                .d().a;
                        // Names are lower-cased keys, so a second file with the same name in
                        // another scanned folder is dropped and the first in list order is kept.
                        if (!newSources.containsKey(sourceName)) {
                            MapFileSource sourceCandidate = new MapFileSource(
                                    sourceName, boundingBox, mapReader);
                            if (contentEntry.modified < timestampRef) {
                                timestampRef = contentEntry.modified;
                                innerActiveSource = sourceCandidate;
                            }
                            newSources.put(sourceName, sourceCandidate);
                        } else {
                            mapReader.c();
                        }
                    } else {
                        mapReader.c();
                    }
                }
                listIndex++;
            }
            if (innerActiveSource != null) {
                innerActiveSource.active = true;
                activeSource = innerActiveSource;
            }
            // close() runs on the old table before the swap, so the replaced readers go through
            // c() while the new ones are untouched.
            close();
            sources = newSources;
        }
        long elapsed_ms = System.nanoTime() - start_ms;
    }

    /**
     * Before a load that succeeded, nothing matches. Sources without bounds never match.
     */
    public ArrayList<org.oscim.h.a.a.e> tilesAt(double lat1, double lon1, double lat2,
            double lon2) {
        ArrayList<org.oscim.h.a.a.e> matches = new ArrayList<org.oscim.h.a.a.e>();
        Enumeration<MapFileSource> sourceEnum = sources.elements();
        while (sourceEnum.hasMoreElements()) {
            MapFileSource source = sourceEnum.nextElement();
            // acceptSource is asked first; the query box is rebuilt from the four arguments for
            // each source that passes.
            if (acceptSource(source.name, source == activeSource)
                    && (source.intersects(new org.oscim.c.a_2(lat1, lon1,
                            lat2, lon2)))) {
                matches.add(source.mapReader);
            }
        }
        return matches;
    }

    /**
     * Readers stay in the table after close(), so tilesAt still returns them until the next load
     * replaces the table.
     */
    public void close() {
        // Before a load that succeeded, sources is empty and nothing is closed.
        Enumeration<MapFileSource> sourceEnum = sources.elements();
        while (sourceEnum.hasMoreElements()) {
            MapFileSource source = sourceEnum.nextElement();
            source.mapReader.c();
            Logger.writeLine("---> closed TS: " + source.name);
        }
    }

    /**
     * The default accepts every source. MultiSourceProvider overrides this to forward to its own
     * acceptSource, which MultiSourceDataSource routes to its own in turn.
     */
    protected boolean acceptSource(String sourceName, boolean activeSource) {
        return true;
    }
}
