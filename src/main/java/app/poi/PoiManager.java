/*
 * Coordinates the POI sources behind the map as a lazily created singleton: a default storage
 * database, a global PackFile layer, and extra .db files opened on first use. refreshPois compares
 * the current map, routes, radius and search result with a snapshot from the last run and, when
 * something differs, hands computePois to the NETWORK_READ executor. computePois gathers POIs from
 * routes and databases, optionally fetches more from global storage on NETWORK_WRITE, and
 * mergeClustering grid-clusters them, adds search-result tours, replaces cachedResult and notifies
 * listeners. Added POIs travel through accept on the NETWORK executor, and visibility and
 * categories persist under the enabled.poi and enabled.poi.categories properties.
 */
package app.poi;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.track.Rewindable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackOverlayItem;
import shared.onyx.tour.Tour;
import shared.onyx.tour.attribute.Fee;
import shared.onyx.tour.attribute.Surface;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.Flags;
import shared.onyx.util.Task;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.ExecutorId;
import shared.onyx.langjava.StringTable;
import shared.onyx.poi.Anchor;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.poi.grid.GridClusterer;
import shared.onyx.poi.catalog.PoiTypes;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapController;
import fendelor.apps.common.TaskRunner;
import fendelor.apps.common.ScreenController;
import fendelor.apps.common.SessionTimer;
import fendelor.map.atlas.MapDescriptor;
import fendelor.navigation3.TrackManagementDialog;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tour.search.SearchManager;
import fendelor.tour.search.SearchResult;
import fendelor.ui.DisplayManager;
import fendelor.store.PropertyManager;
import fendelor.store.CallbackRunnable;
import fendelor.store.Callback;

public class PoiManager implements TaskRunner, Callback {

    /**
     * Map controller used by the UPDATE_DIRTY_ROUTES action, fetched from the app on first use and
     * then kept.
     */
    private MapController routeHandler;
    /**
     * Set by startUpdate so the next refreshPois recomputes, and cleared once mergeClustering has
     * stored a new result; fromUser records whether that forcing request was manual.
     */
    private boolean needsRefresh;
    private boolean fromUser;
    /**
     * Metres per pixel at the last recompute; a new value outside MathUtil.isClose's 0.10
     * tolerance of it forces a recompute.
     */
    private double lastRadius;

    private DynamicArray<PoiDatabase> databases;
    private DynamicArray<Integer> categories;
    /**
     * Search-enabled state seen at the last check, so needsQueryRefresh can detect a toggle.
     */
    private boolean lastTrackingState;

    /**
     * Routes and their point counts from the last recompute, which hasRouteChanged compares with
     * the current ones.
     */
    private Track lastRouteA;
    private int lastRouteASize;
    private MapDescriptor lastLayer;
    private Track lastRouteB;
    private int lastRouteBSize;

    private PoiDatabase storage;
    private PackFile globalStorage;
    /**
     * Single-item list holding only the global category id, used as the global storage filter when
     * the global category is enabled.
     */
    private DynamicArray<Integer> globalCategoryIds;
    /**
     * One clusterer serves every recompute; its cell size is set again from the map scale in each
     * mergeClustering.
     */
    private GridClusterer clusterer;

    /**
     * Latest search result; previousQueryResult is the one last merged into the POIs, and a
     * difference in identity between the two forces a recompute.
     */
    private SearchResult currentQuery;
    private SearchResult previousQueryResult;

    /** Cached result returned when a call is made while work is in progress. */
    private PoiCollection cachedResult;
    /**
     * Shared empty collection returned or delivered while POIs are disabled.
     */
    private PoiCollection emptyResult = new PoiCollection();

    /**
     * Action codes read from the first element of a task array in accept.
     */
    public static final int ADD_POI = 1;
    private static final int POSTPONED_ADD_POI = 2;
    private static final int UPDATE_DIRTY_ROUTES = 4;
    private static PoiManager instance;

    /**
     * Counts unnamed POIs saved through this instance so each gets a distinct generated name; a
     * new instance starts again at zero.
     */
    private int unnamedCounter = 0;

    /** Note: Hashtable is synchronized so listeners can be accessed by multiple threads... */
    private Hashtable<String,PoiLoadListener> listeners;

    /**
     * Tri-state visibility: NEITHER means not yet read from the properties, and isFirst() is what
     * isPoisEnabled reports.
     */
    private Flags poisEnabled;

    public PoiManager() {
        cachedResult = new PoiCollection();
        listeners = new Hashtable<String,PoiLoadListener>();
        poisEnabled = Flags.NEITHER;
        currentQuery = null;
        previousQueryResult = null;
        try {
            // Storage is opened in the folder named by the pois setting. If this or a later step
            // throws, the error is logged and the fields not yet assigned stay null; getPoiLayers
            // checks both storage fields for null, and refreshPois checks storage.
            storage = new PoiDatabase(AppContext.getApp().readSetting("pois"));
            globalStorage = new PackFile();
            // The schema update runs off the constructing thread, on the NETWORK executor, whose
            // queue no POI refresh clears.
            TaskExecutor.execute(new Runnable() { public void run(){
                storage.updateSchemaIfNeeded();
            }}, ExecutorId.NETWORK);

            globalCategoryIds = new DynamicArray<Integer>();
            globalCategoryIds.add(PoiTypes.getInstance().globalCategory.getId());

        } catch (RuntimeException e) {
            e.printStackTrace();
            Logger.logError("ERR: Creating Global Poi Storage! "+e);
        } catch (Exception e) {
            Logger.logError("ERROR: Creating Global Poi Storage! "+e);
        }

        // The clusterer is created outside the try block, so it exists even when opening storage
        // failed.
        clusterer = new GridClusterer();
    }

    @SuppressWarnings("unchecked")
    public DynamicArray<Integer> getCategories() {
        // Categories are parsed once from the property and cached; the value is '@'-separated, so
        // 3@7@12 gives [3, 7, 12]. A missing, blank or unparsable value falls back to the six
        // default categories. The cached list itself is returned, so a caller that changes it
        // changes the cache.
        if (categories == null) {
            try {
                String cat_ids = PropertyManager.getInstance().getString("enabled.poi.categories");
                if (cat_ids != null && cat_ids.trim().length() > 0) {
                    categories = CollectionUtils.splitAndParse(cat_ids, '@', Integer.class);
                }
            } catch (Exception e) {
                Logger.logErrorWithCause("getCategories", e);
            }
        }
        // in case we have an issue above, we still want this function to return something...
        if (categories == null) {
            categories = defaultCategories();
        }
        return categories;
    }

    /**
     * Sets the POI visibility.
     * @param enabled
     * @post the POI visibility indicator is stored and cached.
     * @post a POI update is requested.
     */
    public void setPoisEnabled(boolean enabled) {
        try {
            // The property is written first, then the cache, then an automatic update is
            // requested; if writing throws, both the cache update and the refresh are skipped.
            PropertyManager.getInstance().putValue("enabled.poi", enabled ? "true" : "false");
            // update the cached value
            poisEnabled = Flags.of(enabled);
            // request an update
            runPending();
        }
        catch (Exception e) {
            Logger.logErrorWithCause("setCategories", e);
        }
    }

    /**
     * Enables the given category.
     * <p>Note: does nothing while the POI visibility setting has not been loaded.</p>
     * @param categoryId
     */
    private void enableCategory(int categoryId) {
        // Only postTo calls this: it turns POIs on if they are off and adds the category to the
        // persisted list when missing, so a freshly posted POI can appear.
        if (poisEnabled == Flags.NEITHER) {
            return;
        }
        if (categories == null) {
            categories = getCategories();
        }
        if (!poisEnabled.isFirst()) {
            setPoisEnabled(true);
        }
        if (!categories.contains(categoryId)) {
            categories.append(categoryId);
            setCategories(categories);
        }
    }

    public boolean isPoisEnabled() {
        // The property is read only while the state is unknown; any value other than the string
        // false, including a missing one, means enabled, and a failed read falls back to BOTH.
        if (poisEnabled == Flags.NEITHER) {
            try {
                String poi_enabled_str = PropertyManager.getInstance().getString("enabled.poi");
                // note that 'null' means 'enabled' as well
                poisEnabled = Flags.of(poi_enabled_str == null || !poi_enabled_str.equals("false"));
            }
            catch (Exception e) {
                Logger.logErrorWithCause("getPoisEnabled", e);
            }
            if (poisEnabled == Flags.NEITHER) {
                //if neither, provide at least the default
                poisEnabled = Flags.BOTH;
            }
        }
        return poisEnabled.isFirst();
    }

    public void setCategories(DynamicArray<Integer> cats) {
        // A list equal to the defaults is stored as an empty string, which getCategories treats as
        // missing and turns back into the defaults; any other list is joined with '@', so [3, 7]
        // becomes 3@7. The cache is replaced and an update requested even if persisting failed.
        boolean isDefault = CollectionUtils.collectionsEqual(cats, defaultCategories());
        try {
            if (isDefault) {
                PropertyManager.getInstance().putValue("enabled.poi.categories", "");
            }
            else {
                String cat_ids = CollectionUtils.joinIterable(cats, "@");
                PropertyManager.getInstance().putValue("enabled.poi.categories", cat_ids);
            }
        } catch (Exception e) {
            Logger.logErrorWithCause("setCategories", e);
        }
        categories = cats;
        runPending();
    }

    /**
     * A new list is built on each call, so changing one returned list does not affect another.
     */
    private DynamicArray<Integer> defaultCategories() {
        DynamicArray<Integer> res = new DynamicArray<Integer>();
        res.add(PoiTypes.getInstance().basicCategory.getId());
        res.add(PoiTypes.getInstance().globalCategory.getId());
        res.add(PoiTypes.getInstance().commonCategory.getId());
        res.add(PoiTypes.getInstance().popularCategory.getId());
        res.add(PoiTypes.getInstance().featuredCategory.getId());
        res.add(PoiTypes.getInstance().standardCategory.getId());
        return res;
    }

    public DynamicArray<PoiLayer> getPoiLayers() {
        // Layers come in the order global storage, default storage, then extra databases. Nothing
        // is opened here, so the extra databases appear only once getDatabases has run.
        DynamicArray<PoiLayer> res = new DynamicArray<PoiLayer>();
        if (globalStorage != null) {
            res.append(globalStorage);
        }
        if (storage != null) {
            res.append(storage);
        }
        if (this.databases != null) {
            for(PoiDatabase db : this.databases) {
                res.append(db);
            }
        }
        return res;
    }

    /**
     * Each close failure is printed and the rest are still closed; unlike closeAndClearDatabases,
     * the database list is kept.
     */
    public void closeDatabases() {
        try {
            if (storage != null) {
                storage.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (this.databases != null) {
            for (PoiDatabase db : this.databases) {
                try {
                    db.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void accept(Object task) {
        // Expects an array of an action code, a POI and an optional Runnable; both POI actions
        // store or save the POI, request a manual update and then run the Runnable on the UI
        // thread. Any exception, including a bad cast, is logged with the action code, which stays
        // 0 when the code itself could not be read.
        Object[] task_attr = (Object[])task;
        int action = 0;
        try {
            action = (Integer) task_attr[0];
            switch (action) {
                case ADD_POI:
                    storePoi((Poi)task_attr[1]);
                    requestUpdate(true);
                    if (task_attr.length >= 3 && task_attr[2] != null) {
                        DisplayManager.runOnUi((Runnable)task_attr[2]);
                    }
                    break;
                case POSTPONED_ADD_POI:
                    savePoi((Poi)task_attr[1]);
                    requestUpdate(true);
                    if (task_attr.length >= 3 && task_attr[2] != null) {
                        DisplayManager.runOnUi((Runnable)task_attr[2]);
                    }
                    break;
                case UPDATE_DIRTY_ROUTES:
                    if (this.routeHandler != null) {
                        this.routeHandler.tick();
                    }
                    else {
                        // If the app has no controller yet, the tick is skipped and the lookup is
                        // tried again on the next call.
                        this.routeHandler = AppContext.getApp().getMapController();
                        if (this.routeHandler != null) {
                            this.routeHandler.tick();
                        }
                    }
                    break;
            }
        }
        catch (Exception e) {
            Logger.logErrorWithCause("ERROR: Action " + action + " " + e, e);
        }
    }

    @Override
    public void runPending() {
        // Automatic refreshes pass manual as false, which in refreshPois makes allowUpdate false,
        // so they never start a global-storage fetch.
        requestUpdate(false);
    }

    private void requestUpdate(boolean manual) {
        startUpdate(manual, null);
    }

    private void startUpdate(boolean manual, PoiLoadListener listener) {
        // Setting needsRefresh keeps refreshPois from returning the cached result, and fromUser
        // keeps the kind of request for its allowUpdate test.
        needsRefresh = true;
        fromUser = manual;
        refreshPois(manual, listener);
    }

    public void addPoiAsync(Poi poi, Runnable onFinish) {
        // Only queues an ADD_POI task on the NETWORK executor; storing, refreshing and onFinish
        // all happen later in accept.
        TaskExecutor.execute(new CallbackRunnable(this, new Object [] {new Integer(ADD_POI), poi, onFinish}), ExecutorId.NETWORK);
    }

    public void deleteStorageFile(final String path, final Runnable onFinish) {
        Task task = new Task() {

            @Override
            public void execute() {
                // Extra databases are closed and dropped before the file is deleted, so they are
                // reopened from the folder on next use.
                closeAndClearDatabases();
                shared.onyx.file.FileTask.delete(path);
            }

            @Override
            public void finish() {
                // onFinish runs whether or not the deletion failed.
                if (failure != null) {
                    Logger.logErrorWithCause("Deleting file \"" + path + "\" failed!", failure);
                }
                if (onFinish != null) {
                    onFinish.run();
                }
            }
        };
        TaskExecutor.execute(task, ExecutorId.NETWORK);
    }

    /**
     * Collects the POIs inside the given box.
     * @param box
     * @param categories
     * @param listener receives the collected POIs
     */
    public void getPoisInBox(final BoundingBox box, final DynamicArray<Integer> categories,
            final PoiLoadListener listener)
    {
        // If the extra-database list is open but empty, the box is queried from global storage on
        // NETWORK_WRITE, only while the network is available, and the listener is called on the UI
        // thread. Otherwise each extra database is queried on the calling thread and the listener
        // is called directly; if the list could not be opened, the listener gets an empty
        // collection.
        final PoiCollection result = new PoiCollection();
        try {
            DynamicArray<PoiDatabase> dbs = getDatabases();
            if (dbs != null && dbs.size() == 0) {
                TaskExecutor.getExecutor(ExecutorId.NETWORK_WRITE);

                // wait until global storage has loaded the currently needed pois
                Runnable waiter = new Runnable() {

                    public void run() {
                        try {
                            if (AppContext.isNetAvailable()) {
                                globalStorage.queryPois(box, categories, 0, result);
                            }
                            if (listener != null) {
                                DisplayManager.runOnUi(new Runnable() {

                                    public void run() {
                                        listener.onPoisLoaded(result);
                                    }
                                });
                            }
                        }
                        catch (Exception e) {
                            Logger.logErrorWithCause("getPois (BBOX): ", e);
                            // On failure the listener still receives whatever was collected,
                            // through the UI thread.
                            notifyListener(listener, result);
                        }
                    }
                };
                TaskExecutor.execute(waiter, ExecutorId.NETWORK_WRITE);
            }
            else {
                // collect Pois into the collection
                if (dbs != null) {
                    for(PoiDatabase db : dbs) {
                        db.queryPois(box, categories, 0, result);
                    }
                }
                if (listener != null) {
                    listener.onPoisLoaded(result);
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithCause("getPois (BBOX): ", e);
        }
    }

    public PoiCollection getVisiblePois() {
        // Returns the current cache at once; any refresh started here runs in the background, so
        // the result reflects the previous computation.
        if (!this.isPoisEnabled()) {
            return this.emptyResult;
        }
        this.refreshPois(true, null);
        return cachedResult;
    }

    /**
     * Requests a refresh of the POIs on the map.
     * <p>The actual result is delivered through the {@code listener}.</p>
     */
    public void refreshPois(final boolean fromUser, final PoiLoadListener listener) {
        // With POIs disabled, the listener gets the shared empty collection and nothing is
        // recomputed.
        if (!this.isPoisEnabled()) {
            this.notifyListener(listener, this.emptyResult);
            return;
        }

        // first get the needed settings and coordinates
        AppHost app = AppContext.getApp();
        // Without storage or the app's controllers nothing happens, and the listener is not
        // called.
        if (storage == null || app == null || app.getMapController() == null || app.getScreenController() == null) {
            return;
        }
        final MapController controller = app.getMapController();
        final ScreenController screen = AppContext.getApp().getScreenController();
        final Coordinate currentPoint = controller.getBottomPoint();
        // These two tracks are the routes compared for changes below and later collected by
        // computePois.
        final Track track = screen.getNextScreen();

        final MapDescriptor layer = controller.getCursor();

        final Track route = screen.getPreviousScreen();
        MapController control = AppContext.getApp().getMapController();
        final double radius = control != null ? control.getMetresPerPixel() : 0;

        // A new search is started before the change test when one is due; when it completes it
        // calls startUpdate, which comes back through here.
        if (needsQueryRefresh(controller, currentPoint, currentQuery)) {
            SearchManager.getInstance().onPackageChanged(controller);
            startQuery(currentPoint, listener);
        }

        // Any one of these forces a recompute: a pending forced update, a change reported by
        // storage or an extra database at the current point, a changed route, a metres-per-pixel
        // value outside the tolerance, or a search result not yet merged.
        final boolean refresh_database = storage.hasChanged(currentPoint);

        boolean poi_has_changed = this.hasPoiAt(currentPoint);
        boolean routeAChanged = this.hasRouteChanged("f4 ", track, this.lastRouteA, this.lastRouteASize, layer);
        boolean routeB_changed = this.hasRouteChanged("f5 ", route, this.lastRouteB,
                this.lastRouteBSize, layer);
        boolean changedRadius = !MathUtil.isClose(lastRadius, radius, 0.10);
        boolean queryChanged = (currentQuery != previousQueryResult);
        if (!(needsRefresh || refresh_database || poi_has_changed  || routeAChanged
            || routeB_changed || changedRadius || queryChanged))
        {
            // Nothing changed, so the cached result is delivered through the UI thread.
            this.notifyListener(listener, cachedResult);
            return;
        }


        // keep current settings for later comparison
        lastRadius = radius;
        // The snapshot is taken before the background work starts, so a refresh arriving meanwhile
        // compares against these values.
        lastRouteA = track;
        lastRouteASize = lastRouteA != null ? lastRouteA.getPoints().size() : 0;
        lastLayer = layer;
        lastRouteB = route;
        lastRouteBSize = lastRouteB != null ? lastRouteB.getPoints().size() : 0;

        // clear the queue because it is obsolete when a new POI request comes in
        TaskExecutor.getExecutor(ExecutorId.NETWORK_READ).clearQueue();

        // update the PoiCollection asynchronously
        final boolean allowUpdate = fromUser && (!needsRefresh || this.fromUser);

        // allowUpdate permits a global-storage fetch: a direct user call with no forced update
        // pending is allowed, a manual startUpdate is allowed, an automatic one is not. For
        // example, fromUser true while an automatic update is pending (needsRefresh true,
        // this.fromUser false) gives false. Pending computations were just dropped, so only this
        // request waits in the queue.
        Runnable worker = new Runnable() {
            public void run() {
                computePois(radius, listener, allowUpdate);
            }
        };
        TaskExecutor.execute(worker, ExecutorId.NETWORK_READ);
    }

    private boolean needsQueryRefresh(final MapController controller, final Coordinate currentPoint,
            SearchResult current)
    {
        // start query now, if it wasn't started before
        if (current == null) {
            return true;
        }
        // start a new query when searching was switched on or off
        if (SearchManager.getInstance().isEnabled() != lastTrackingState) {
            lastTrackingState = SearchManager.getInstance().isEnabled();
            return true;
        }
        // test for other cases
        if (current.getQuery() != null && currentPoint != null) {
            // start query when settings have been updated
            if (SearchManager.getInstance().getSettings().differsFrom(current.getQuery(), true)) {
                return true;
            }
            // start query when the map moves away from the result center at the query start
            if (current.copyProfile().greatCircleMeters(currentPoint) > 10000) {
                return true;
            }
        }
        return false;
    }

    public void startQuery(final Coordinate point, final PoiLoadListener listener) {
        // The shared search settings are changed in place: centred on the point, limited to 1000
        // hits, with fixed distance and sort values.
        TourSearchSettings settings = SearchManager.getInstance().getSettings();
        settings.setArea(point);
        settings.distance = Fee.twenty;
        settings.sort = Surface.unrated;
        settings.limit = 1000;
        // With searching disabled, an empty result is stored at once; its new identity makes the
        // refresh that called this recompute right away.
        if (!SearchManager.getInstance().isEnabled()) {
            // searching is disabled: use an empty result
            currentQuery = new SearchResult(settings, new DynamicArray<>());
        }
        else {
            // elsewise start query
            TaskExecutor.getExecutor(ExecutorId.IO).clearQueue();
            // Pending searches on IO were just dropped; the search runs there and, on success,
            // stores its result and starts a manual update with the same listener. A failed search
            // only prints its stack trace and keeps the previous result.
            final PoiManager self = this;
            final TourSearchSettings closureSettings = settings;
            TaskExecutor.execute(new Runnable() {
                public void run() {
                    try {
                        currentQuery = SearchManager.getInstance().search(closureSettings);
                        // refresh POIs filtered by new query result
                        self.startUpdate(true, listener);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, ExecutorId.IO);
        }
    }

    private void notifyListener(final PoiLoadListener listener, final PoiCollection result) {
        // Delivers on the UI thread; a null listener is ignored.
        if(listener != null) {
            DisplayManager.runOnUi(new Runnable(){
                public void run() {
                    listener.onPoisLoaded(result);
                }
            });
        }
    }

    @Override
    public void postTo(Poi poi, Runnable onFinish) {
        // The save runs later on NETWORK, but the category is enabled and the POI added to the
        // cached result right away, so it shows before the save finishes.
        TaskExecutor.execute(new CallbackRunnable(this,
                new Object [] {new Integer(POSTPONED_ADD_POI), poi, onFinish}),
                ExecutorId.NETWORK);
        enableCategory(poi.getCategory());
        cachedResult.add(poi);
    }

    public void addPoi(Poi poi) throws IOException, SQLException {
        // Saves on the caller's thread, with the same naming and route placement as
        // POSTPONED_ADD_POI.
        savePoi(poi);
    }

    private boolean hasPoiAt(Coordinate pos) {
        // True when any opened extra database reports a change at the position; before the list is
        // opened, this is false.
        if (databases != null) {
            for(PoiDatabase db : databases) {
                if (db.hasChanged(pos)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Opens the track chooser.
     * @param afterChooser runnable handed to the chooser dialog
     */
    @Override
    public void post(Runnable afterChooser) {
        TrackManagementDialog.showDialog((TrackManagementDialog) null, afterChooser);
    }

    private boolean storePoi(Poi anchoredPoi) throws IOException, SQLException {
        // Returns false without storage. A track overlay item is removed from its provider instead
        // of stored and counts as success; any other POI gets insertPoi's result, which is false
        // for a POI not yet persisted.
        if (storage == null) {
            return false;
        }
        // track items are not stored in the database
        if(anchoredPoi instanceof TrackOverlayItem) {
            ((TrackOverlayItem)anchoredPoi).removeFromProvider();
            return true;
        }
        return storage.insertPoi(anchoredPoi);
    }

    private void savePoi(Poi anchoredPoi) throws IOException, SQLException {
        // A POI with neither name nor description gets a generated name; the second such POI in
        // this instance ends with 2.
        if ((anchoredPoi.getName() == null || anchoredPoi.getName().length() == 0)
                && anchoredPoi.getDescription() == null)
        {
            unnamedCounter += 1;
            anchoredPoi.setName(StringTable.UNNAMED_POI + unnamedCounter);
        }
        // store Poi in current route
        Track track1 = AppContext.getApp().getScreenController().getNextScreen();
        // The POI goes to the next-screen track while it is unfinished, else to the
        // previous-screen route, and only when neither applies into default storage; with no
        // storage it is not saved anywhere.
        if(track1 != null && !track1.isFinished()) {
            track1.addPoi(anchoredPoi);
        }
        else {
            Track routeA = AppContext.getApp().getScreenController().getPreviousScreen();
            if(routeA != null) {
                routeA.addPoi(anchoredPoi);
            }
            else if (storage != null) {
                storage.savePoi(anchoredPoi);
            }
        }
    }

    /**
     * Test if a route has changed, based on the size of the previous route.
     * @param logMarker
     * @param newRoute
     * @param oldRoute
     * @param lastSize
     * @param currentLayer
     * @return true if only one of the routes is null, they differ or the size differs; false otherwise.
     */
    public boolean hasRouteChanged(String logMarker, Track newRoute, Track oldRoute, int lastSize,
            MapDescriptor currentLayer)
    {
        // If exactly one route is null, it counts as changed; if both are null, it counts as
        // unchanged. Otherwise another route (a new target) or another point count is a change.
        boolean result = false;
        // For example, the same route object with lastSize 5 and 6 waypoints now counts as
        // changed.
        if (oldRoute == null || newRoute == null) {
            if (oldRoute != newRoute) {
                result =  true;
            }
        }
        else {
            if (oldRoute != newRoute || lastSize != newRoute.getWaypointCount()) {
                result = true;
            }
        }
        return result;
    }

    /**
     * Closes and reopens the POI databases.
     */
    public void reload() {
        // Dropping the list first makes getDatabases scan the folder again, so added or removed
        // files are picked up.
        closeAndClearDatabases();
        getDatabases(); // reopens DBs
    }

    private DynamicArray<PoiDatabase> getDatabases() {
        // Opened once and cached; if opening throws, the list stays null and the next call tries
        // again.
        if (databases == null) {
            try {
                databases = PoiDatabase.openDatabases(AppContext.getApp().readSetting("pois"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return databases;
    }

    private void closeAndClearDatabases() {
        if (databases != null) {
            for(PoiDatabase db : databases) {
                try {
                    db.close();
                } catch (Exception e) {
                    Logger.logErrorWithCause("Deleting: \""+db+"\" failed!", e);
                }
            }
            // Clearing the list lets getDatabases reopen from the folder on next use.
            databases = null;
        }
    }

    private PoiCollection computePois(final double refDistance,
            final PoiLoadListener listener, boolean allowUpdate) {
        PoiCollection allPois;
        try{
            AppHost appHost = AppContext.getApp();
            // Global-storage fetches also need the network, whatever the caller allowed.
            allowUpdate = allowUpdate && AppContext.isNetAvailable();
            if (appHost == null || storage == null) {
                // These early exits return the cache without notifying the listener.
                return cachedResult;
            }
            final MapController controller = appHost.getMapController();
            if (controller == null) {
                return cachedResult;
            }
            final Coordinate current_point = controller.getBottomPoint();
            if (current_point == null) {
                return cachedResult;
            }

            final Track track = AppContext.getApp().getScreenController().getNextScreen();
            final MapDescriptor layer = controller.getCursor();

            final Track route = AppContext.getApp().getScreenController().getPreviousScreen();

            allPois = new PoiCollection();
            allPois.setProjection(layer);

            DynamicArray<PoiDatabase> dbs = getDatabases();

            final boolean allow_duplicates = controller.allowsDuplicates();
            // Categories are cloned because the global category may be removed below for the local
            // queries, which must not change the cached list.
            DynamicArray<Integer> poi_categories = (DynamicArray<Integer>)getCategories().clone();

            // Items of the unpaused next-screen track and of the previous-screen route are
            // collected first, filtered by the same categories.
            if (track != null && !Rewindable.isPaused(track)) {
                track.collectAllItems(allPois, poi_categories);
            }
            if (route != null) {
                route.collectAllItems(allPois, poi_categories);
            }

            DynamicArray<Integer> filter = null;

            // An opened but empty extra-database list sends every enabled category to global
            // storage. Otherwise global storage is used only when the global category is enabled,
            // with that single id, and the category is then left out of the local queries. For
            // example, enabled [3, g] with databases present gives filter [g] and local categories
            // [3]; a list that could not be opened also takes this second path.
            if (dbs != null && dbs.size() == 0) {
                // no dbs loaded yet or no dbs found; get all pois from global storage
                filter = poi_categories;
            }
            else {
                // detect if we have to append the global poi list to the poi list
                Integer fc = PoiTypes.getInstance().globalCategory.getId();
                if(poi_categories.contains(fc)){
                    filter = globalCategoryIds;
                    poi_categories.remove(fc);
                }
            }
            PoiCollection computed = new PoiCollection();
            // collect POIs from the local databases
            storage.collectPois(allow_duplicates, current_point, poi_categories, allPois);
            // Default storage adds straight to allPois, while the extra databases fill computed,
            // which mergeClustering then sorts into clusters or the result.
            if (dbs != null) {
                for(PoiDatabase db : dbs) {
                    db.collectPois(allow_duplicates, current_point, poi_categories, computed);
                }
            }

            // check if we should use the global storage?
            if(filter != null) {
                // Without permission to fetch, only POIs that global storage already holds are
                // added.
                if (!allowUpdate) {
                    // get pois from global storage that are already there
                    globalStorage.collectCached(computed, filter);
                }
                else {
                    // load new POIs from the global storage in the background
                    final PoiCollection current_result = computed.copy();
                    // Copies are taken so the background fetch works on its own collections while
                    // the merge below uses the originals.
                    final PoiCollection local = allPois.copy();
                    // Cached global POIs are shown right away only when they were loaded for about
                    // the same metres per pixel.
                    if(MathUtil.isClose(refDistance, globalStorage.getLoadedRadius(), 0.1)){
                        globalStorage.collectCached(computed, filter);
                    }
                    // Pending global fetches are dropped; the new one runs on NETWORK_WRITE and
                    // then merges again on NETWORK_READ, so the listener is notified twice, first
                    // below and then with the fetched POIs. A failed fetch is ignored, leaving
                    // only the first notification.
                    TaskExecutor.getExecutor(ExecutorId.NETWORK_WRITE).clearQueue();

                    final DynamicArray<Integer> closureFilter = filter;
                    TaskExecutor.execute( new Runnable(){
                        public void run(){
                            try {
                                globalStorage.collectPois(allow_duplicates, current_point, closureFilter,
                                    current_result);
                                TaskExecutor.execute(new Runnable() { public void run(){
                                    mergeClustering(controller, local, allow_duplicates, current_result, listener);
                                }}, ExecutorId.NETWORK_READ);
                            }
                            catch (Exception e) {
                                // ignored
                            }
                        }
                        }, ExecutorId.NETWORK_WRITE);
                }
            }
            // This merge runs on every path that gets here, giving the listener a first result
            // without waiting for the fetch.
            mergeClustering(controller, allPois, allow_duplicates, computed, listener);
        }
        catch(Exception e){
            Logger.logError("ERROR: getPois(...) "+e);
            e.printStackTrace();
        }
        return cachedResult;
    }

    private void mergeClustering(MapController controller, PoiCollection allPois, boolean allow_duplicates,
            PoiCollection local, PoiLoadListener listener)
    {
        // Synchronized so the immediate merge and the later one after the global fetch cannot
        // interleave on the shared clusterer and cachedResult.
        synchronized (this) {
            try {
                double meterResolution = MIDlet.dpToPx(30);
                float radius = controller.getMetresPerPixel();
                // Cell size is 30 dp in pixels times metres per pixel, times 0.009259259258,
                // divided by 1000. For example, 60 px at 10 m/px gives 600 times 0.009259259258
                // over 1000, about 0.00556, and half of that, about 0.00278, is set.
                double cellSize = meterResolution * radius * 0.009259259258 / 1000.0;
                clusterer.setCellSize(cellSize / 2);
                PoiCollection intermediate = new PoiCollection();
                int[] hidden_poi_categories = PoiTypes.getInstance().getHiddenCategoryIds();
                // clustered items are kept aside, the others go to the clusterer or straight into the result
                for (Poi poi : local.getPois()) {
                    // An item goes to the clusterer only when duplicates are not allowed and its
                    // category is not hidden; hidden categories, and every item when duplicates
                    // are allowed, skip clustering.
                    if (poi.getMetaType() == Feature.MetaType.CLUSTERED) {
                        intermediate.add(poi);
                    }
                    else if (!allow_duplicates
                            && !CollectionUtils.containsInt(hidden_poi_categories, poi.getCategory()))
                    {
                        clusterer.addPoi(poi, false);
                    }
                    else {
                        allPois.add(poi);
                    }
                }

                // Search hits are added as hidden POIs, and recording the merged query keeps
                // refreshPois from counting it as a change again.
                if(currentQuery != null) {
                    addPoiItems(currentQuery.getTours(), allPois);
                }
                this.previousQueryResult = currentQuery;

                // The clusterer's clusters are partitioned against the result and the held-back
                // items by PoiCollection.partition, after which the held-back items join the
                // result.
                PoiCollection aggregated = new PoiCollection(clusterer.getClusters());
                aggregated.partition(allPois, intermediate);
                allPois.addAll(intermediate);

                /* removing too close clusters */
                DynamicArray<Poi> pois = allPois.getPois();
                // Each POI in the result is passed to mergeNearby, going by index over the list
                // taken before the loop.
                for (int i = 0; i < pois.size(); i++) {
                    Poi poi = pois.get(i);
                    allPois.mergeNearby(poi);
                }

                // Only a successful merge replaces the cache and clears the forced-refresh flag;
                // after a failure, listeners get the previous cache.
                this.cachedResult = allPois;
                this.needsRefresh = false;
            }
            catch (Exception e) {
                Logger.logErrorWithCause("addPoisToInternalClustering ", e);
            }
            // The caller's listener is called through the UI thread, and every registered listener
            // directly on this thread.
            notifyListener(listener, cachedResult);
            notifyListeners(cachedResult);
        }
    }

    private static void addPoiItems(DynamicArray<Tour> tourList, PoiCollection cluster) {
        addPoiItemsFiltered(tourList, cluster, null);
    }

    private static void addPoiItemsFiltered(DynamicArray<Tour> tourList, PoiCollection cluster,
            DynamicArray<Integer> filter)
    {
        for(Tour tour : tourList) {
            int catId = PoiTypes.getInstance().getActivityType(tour.index).getId();
            if (filter != null && !filter.contains(catId)) {
                continue;
            }
            // Each tour becomes a hidden POI whose category comes from the activity type of the
            // tour's index and whose anchor is built from its times, with the tour kept as user
            // data. It is marked favorite when the tour is not flagged and SessionTimer does not
            // allow level 0. A null filter admits all tours.
            Poi poi = new Poi(tour.title, catId, new Anchor(tour.times));
            poi.setHidden(true);
            poi.setUserData(tour);
            poi.setFavorite(!tour.isFlagged() && !SessionTimer.isAllowedLevel(0));
            cluster.add(poi);
        }
    }

    private void notifyListeners(PoiCollection cluster) {
        if (listeners != null) {
            // Runs on the merging thread, not through the UI thread.
            for (PoiLoadListener listener : listeners.values()) {
                listener.onPoisLoaded(cluster);
            }
        }
    }

    public static void release() {
        // Closes the databases and drops the singleton, so the next getInstance builds a fresh
        // manager that opens storage again.
        if (instance != null) {
            instance.closeDatabases();
        }
        instance = null;
    }

    /**
     * Returns a singleton instance.
     * @return the PoiManager instance
     */
    public static PoiManager getInstance() {
        // Created on first use; the constructor opens storage and schedules its schema update.
        if (instance == null) {
            instance = new PoiManager();
        }
        return instance;
    }

    public void addListener(String id, PoiLoadListener listener) {
        // sync, if current cache is available
        if (listener != null && cachedResult != null) {
            listener.onPoisLoaded(cachedResult);
        }
        listeners.put(id, listener);
    }

}
