/*
 * Connects the waypoint list and the waypoint menu commands to the app. init stores the host,
 * builds the single controller and attaches menu listeners that call that static instance, so init
 * must run before either menu item is selected; destroy clears both statics. The constructor
 * builds a WaypointList that refreshes on PoiManager load events and updates distances on location
 * changes, both on the UI thread. It also registers a NavPoiChecker. The add-waypoint command
 * posts this Runnable, which locks the map.
 */
package app.waypoints;

import shared.onyx.filter.Filter;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.Listener;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.nav.NavDefaults;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.events.observer.ChangeListener;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Dispatcher;
import fendelor.apps.common.Key;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.navigation.poi.NavPoiChecker;
import app.poi.PoiLoadListener;
import app.poi.PoiManager;
import fendelor.store.DeviceInfo;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.WaypointList;

public class WaypointsController implements Runnable, Dispatcher {

    /**
     * Set by init and cleared by destroy; refreshWaypoints uses it to hide the main menu.
     */
    static AppHost app;
    private static WaypointsController instance;

    private WaypointList waypoints;
    private NavPoiChecker poiListener;

    static public String getTitle() {
        return StringTable.waypointsTitle;
    }

    public static void init(AppHost host) {
        app = host;
        instance = new WaypointsController();
        // The listeners read the static instance when selected rather than capturing it, so they
        // always reach the controller that init most recently created.
        for (MenuEntry l : app.getColors().getMenu().getEntries()) {
            MenuItemDef mi = l.getDef();
            if (mi.getResource() == MenuCommand.ADD_WAYPOINT) {
                mi.setListener(new Listener() {
                    @Override
                    public void onSelected(Object event) {
                        instance.openWaypointsMenu();
                    }
                });

            } else if (mi.getResource() == MenuCommand.WAYPOINT_LIST) {
                mi.setListener(new Listener() {
                    @Override
                    public void onSelected(Object event) {
                        instance.refreshWaypoints();
                    }
                });

            }
        }
        AppContext.registerListener(instance);

        NavDefaults.getDefaults().reset();
    }

    public static void destroy(AppHost host) {
        app = null;
        instance = null;
    }

    private WaypointsController() {
        // A one-element array lets the anonymous classes below share and change the flag, which a
        // captured local could not do.
        final boolean[] skipNext = new boolean[1];
        if (waypoints == null) {
            waypoints = new WaypointList(null, true) {
                @Override
                protected void postLocation(Coordinate w) {
                    // ignore the next reload event!!
                    skipNext[0] = true;
                    super.postLocation(w);
                }
            };
            PoiManager.getInstance().addListener(waypoints.getClass().getName(), new PoiLoadListener() {
                @Override
                public void onPoisLoaded(final PoiCollection pois) {
                    // Each postLocation drops exactly one later load event. Two postLocation calls
                    // before one load still drop only that one, because both set the same flag to
                    // true.
                    if (skipNext[0]) {
                        skipNext[0] = false;
                        return;
                    }
                    // Events are ignored while the list is hidden; refreshWaypoints reloads the
                    // points when it is opened again.
                    if (waypoints.isListShown()) {
                        DisplayManager.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                waypoints.setPois(filterEnabled(pois.getPois()));
                            }
                        });
                    }
                }
            });
            AppContext.getApp().getAnimations().addListener(new ChangeListener<Coordinate>() {
                @Override
                public void onChanged(final Coordinate coordinate) {
                    if (waypoints.isListShown()) {
                        Logger.writeLine("Location changed: " + coordinate);
                        DisplayManager.runOnUi(new Runnable() {
                            @Override
                            public void run() {
                                waypoints.updateDistances(coordinate);
                            }
                        });
                    }
                }
            });
        }
        // The same checker is both a PoiManager load listener and an app handler, so it sees point
        // reloads and app events.
        if (poiListener == null) {
            poiListener = new NavPoiChecker();
            PoiManager.getInstance().addListener(poiListener.getClass().getName(), poiListener);
            AppContext.getApp().getListeners().addHandler(poiListener);
        }
    }

    /**
     * Keeps only the points whose isShown() is true, so hidden points never reach the list.
     */
    private static DynamicArray<Poi> filterEnabled(DynamicArray<Poi> pois) {
        return CollectionUtils.filter(pois, new Filter<Poi>() {
            @Override
            public boolean accept(Poi value) {
                return value.isShown();
            }
        });
    }

    /**
     * Runs through the task runner that openWaypointsMenu posts to; it does nothing when no map
     * controller exists.
     */
    public void run() {
        if (AppContext.getApp().getMapController() != null) {
            AppContext.getApp().getMapController().setLocked(true);
        }
    }

    /**
     * Loads the visible points, filters them to the shown ones, then opens the list. An exception
     * is logged and the menu is left as it was.
     */
    private void refreshWaypoints() {
        try {
            waypoints.setPois(filterEnabled(PoiManager.getInstance().getVisiblePois().getPois()));
            waypoints.showList(null, 0, null);
            // the list is in the map screen's widget area, which the main menu covers
            app.hideAll();
        } catch (final Exception e) {
            Logger.logErrorWithCause("Waypoints.onMenuItemSelected", e);
        }
        DeviceInfo.getInstance().maxImageSize++;
    }

    private void openWaypointsMenu() {
        if (AppContext.getApp() != null) {
            MapDescriptor2 descr = AppContext.getApp().getMapController() != null
                    ? AppContext.getApp().getMapController().getPosition() : null;
            // A hidden map position gets a reminder dialog instead of the map lock; a missing
            // controller counts as not hidden.
            if (descr != null && descr.isHidden()) {
                Dialogs.showReminder(StringTable.reminderTitle, StringTable.mapHiddenMessage);
            } else {
                AppContext.getApp().getTaskRunner().post(this);
            }
            DeviceInfo.getInstance().maxImageSize++;
        }
    }

    /**
     * Required by Dispatcher; every event is ignored.
     */
    @Override
    public void onEvent(final Key key, final Object event) {
    }

    @Override
    public String toString() {
        return getTitle();
    }

    @Override
    public boolean equals(Object o) {
        // Equality uses only the title text, so even the title String itself equals this
        // controller. hashCode hashes the same text, which keeps the two consistent.
        return (o != null) ? toString().equals(o.toString()) : false;
    }

    @Override
    public int hashCode() {
        return ("" + this).hashCode();
    }
}
