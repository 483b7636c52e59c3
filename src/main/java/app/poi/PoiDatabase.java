/*
 * Wraps one SQLite POI file as a map POI layer, backed by a ClusterCache that serves reads, writes
 * and schema refreshes. The one-argument constructor opens the default storage file with
 * clustering off, while openDatabases scans a folder and opens every other .db file with
 * clustering on. Map queries and name searches go through the cache's repository; searchByName
 * wraps the hits in PoiResultList, a two-way cursor yielding PoiResultItem adapters. insertPoi,
 * savePoi and queryPois are synchronized on the instance, so on one database a write and a map
 * query never run at once.
 */
package app.poi;

import java.io.IOException;
import java.sql.SQLException;

import onyx.db.SqliteConnection;

import shared.onyx.util.Logger;
import shared.onyx.util.DynamicArray;
import shared.onyx.lang.StringTable;
import shared.onyx.file.FileList;
import shared.onyx.file.FileTask;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.poi.PoiCluster;
import shared.onyx.cluster.ClusterCache;
import shared.onyx.cluster.PoiRepository;
import shared.onyx.cluster.PoiTransformer;
import shared.onyx.poi.catalog.PoiTypes;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.places.Place;
import fendelor.places.PlaceSet;

public class PoiDatabase extends PoiLayer {

    /**
     * File name of the default storage database; it is compared by name both to turn clustering
     * off in the constructor and to skip this file when a folder is scanned.
     */
    private static String defaultDbName = "storage.db";
    private ClusterCache database;
    private boolean showOnMap;

    /**
     * Opens the default POI database in the given directory.
     * @param dir
     */
    public PoiDatabase(String dir) {
        // Opens with showOnMap false and, since the file name equals the default, with clustering
        // off.
        this(false, StringTable.DEFAULT_STORAGE, dir, defaultDbName);
    }

    public PoiDatabase(boolean showOnMap, String name, String dir, String fileName) {
        super(name);
        String path = FileTask.joinPath(dir, fileName);
        // The connection is opened on the joined path without its first six characters.
        database = new ClusterCache(SqliteConnection.open(path.substring(6), true));
        // clustering only for databases other than the default storage one
        database.setClusteringEnabled(!defaultDbName.equals(fileName));
        this.showOnMap = showOnMap;
    }

    public void close() {
        if (database != null) {
            database.refresh();
        }
    }

    /**
     * Each match is named after its file and has showOnMap true. A file that fails to open is
     * logged and left out, so the result may hold fewer databases than matching files, or none.
     */
    public static DynamicArray<PoiDatabase> openDatabases(String folder) throws Exception {
        DynamicArray<PoiDatabase> result = new DynamicArray<PoiDatabase>();
        String[] folders = new String[1];
        folders[0] = folder;
        FileList file_list = new FileList(3, folders);
        for (int i = 0; i < file_list.size(); i++) {
            String fileName = file_list.get(i).getFileName();
            // filter out database files
            if(fileName.endsWith(".db") && !fileName.equals(defaultDbName)) {
                try {
                    result.append(new PoiDatabase(true, fileName, folder, fileName));
                } catch (Exception e) {
                    Logger.logError("Opening DB \""+fileName+"\" failed!");
                }
            }
        }
        return result;
    }

    /**
     * A cluster is written only when each of its direct children is already persisted, and a plain
     * POI only when it is itself persisted; otherwise nothing is written and false is returned.
     * For example, a cluster with three children whose second is unpersisted returns false at that
     * child.
     */
    public synchronized boolean insertPoi(Poi anchoredPoi) throws IOException, SQLException {
        setAutoRefresh(true);
        if(anchoredPoi instanceof PoiCluster) {
            PoiCluster group = (PoiCluster)anchoredPoi;
            DynamicArray<Poi> children = group.getPois(group.getDirectChildCount());
            for (int i = 0; i < children.size(); i++) {
                if (!children.get(i).isPersisted()) {
                    return false;
                }
            }
            database.writeEntry(anchoredPoi);
            return true;
        }
        else {
            if (anchoredPoi.isPersisted()) {
                database.writeEntry(anchoredPoi);
                return true;
            }
        }
        return false;
    }

    /**
     * Updates the schema view of the store when the store reports it.
     * @return true if an update was attempted.
     */
    public boolean updateSchemaIfNeeded() {
        // The view is refreshed only when the store reports itself valid, and the filter remaps
        // low category ids during it; a refresh that throws is logged, but true is still returned.
        if (database.isStoreValid()) {
            try {
                Logger.logInfo("Before update schema", 0);
                database.refreshView(new PoiCategoryFilter());
                Logger.logInfo("After update schema", 0);
            } catch(Exception e) {
                Logger.logErrorWithCause("requestUpdateSchema "+e.getMessage(), e);
            }
            return true;
        }
        return false;
    }

    public synchronized void savePoi(Poi anchoredPoi) throws IOException, SQLException {
        database.getWriter().write(anchoredPoi);
    }

    @Override
    public synchronized void queryPois(BoundingBox bb,
        DynamicArray<Integer> categories, int limit, PoiCollection cluster)
    {
        // turn auto refresh off
        setAutoRefresh(false);

        AppHost app = AppContext.getApp();
        if (app == null || app.getMapController() == null) {
            return;
        }

        PoiRepository repository = null;
        try {
            // A failing repository lookup is only logged, and the collection then stays untouched.
            repository = database.getRepository();
        } catch (Exception e) {
            Logger.writeLine(e.getMessage());
        }
        // get the pois directly from this database
        if (repository != null) {
            DynamicArray<Feature> search_result = repository.queryByCategories(limit, bb, categories);
            for (int i = 0; i < search_result.size(); i++) {
                Poi poi = (Poi)search_result.get(i);
                // A hit is kept only if it has a non-empty name or any description, and the box is
                // tested again here on its anchor point.
                if ((poi.getName().length() > 0 || poi.getDescription() != null) &&
                    bb.contains(poi.getAnchor().getPoint()))
                {
                    // Each kept POI's hidden flag takes this database's showOnMap value.
                    poi.setHidden(showOnMap);
                    cluster.add(poi);
                }
            }
        }
    }

    @Override
    public PlaceSet searchByName(final String term) {
        AppHost app = AppContext.getApp();
        // Hits are searched relative to the map controller's bottom point; neither the app nor its
        // controller is null-checked here.
        Coordinate current = app.getMapController().getBottomPoint();
        DynamicArray<Feature> searchResult = database.getRepository().searchByName(term, current, 0);
        // update visibility
        for (Feature poi : searchResult) {
            if (poi instanceof Poi) {
                ((Poi) poi).setHidden(showOnMap);
            }
        }
        return new PoiResultList(searchResult);
    }

    /**
     * Position starts at -1; getCurrent steps forward and getNext steps back. With three hits,
     * getCurrent returns items 0, 1 and 2, then null; after reaching 2, hasNext is true and
     * getNext returns 1 and then 0, after which hasNext is false.
     */
    static class PoiResultList implements PlaceSet {

        private int position = -1;
        private DynamicArray<Feature> results;

        public PoiResultList(DynamicArray<Feature> result) {
            this.results = result;
        }

        @Override
        public boolean isValid() {
            // True while at least one hit lies ahead of the position; with three hits, until
            // position reaches 2.
            return results.size() > position + 1;
        }

        @Override
        public Place getCurrent() {
            // Advances before reading, so the first call yields index 0; past the end the position
            // keeps growing and null is returned.
            position++;
            if (position < results.size()) {
                return new PoiResultItem(results.get(position));
            }
            return null;
        }

        @Override
        public boolean hasNext() {
            return position > 0;
        }

        @Override
        public Place getNext() {
            if (position > 0) {
                position--;
                return new PoiResultItem(results.get(position));
            }
            return null;
        }

    }

    static class PoiResultItem implements Place {

        private Feature poi;

        public PoiResultItem(Feature poi) {
            this.poi = poi;
        }

        @Override
        public String getName() {
            return this.poi.getName();
        }

        @Override
        public Coordinate getLocation() {
            return ((Poi)this.poi).getAnchor().getPoint();
        }

        @Override
        public String getIconName() {
            // Falls back to the wp.svg icon name when the feature has no category name.
            String name = this.poi.getCategoryName();
            if (name != null) {
                return name;
            }
            return "wp.svg";
        }

        @Override
        public Poi getIcon() {
            if (this.poi instanceof Poi) {
                return (Poi) this.poi;
            }
            return null;
        }
    }

    /**
     * Schema-refresh transformer that moves every entry whose category id is below the threshold
     * to the basic category. With threshold 10, category 4 becomes the basic category id, while 10
     * and above are kept. The given feature is changed in place and returned.
     */
    private static class PoiCategoryFilter implements PoiTransformer {

        /** Category assigned to entries below the threshold. */
        private int categoryId;
        /** Lowest category id that is kept unchanged. */
        private int threshold;

        public PoiCategoryFilter() {
            super();
            this.categoryId = PoiTypes.getInstance().basicCategory.getId();
            this.threshold = PoiTypes.getInstance().getCategoryThreshold();
        }

        @Override
        public Feature transform(Feature poi) {
            if (poi.getCategory() < this.threshold) {
                poi.setCategory(this.categoryId);
            }
            return poi;
        }
    }

}
