package fendelor.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.lang.reflect.Proxy;
import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import app.map3.MapCommandHandlerTest;
import app.poi.PoiManager;
import app.poi.PoiServerStandIn;
import fendelor.navigation3.WaypointView;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.TaskExecutor;
import fendelor.trackmenu.TrackRef;
import fendelor.trackmenu.ops.ShowTrackInfoOperation;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;
import android.os.Looper;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.WorldMap;
import fendelor.history.Entry;
import onyx.microedition.lcdui.SearchableBar;
import fendelor.history.FileHistory;
import fendelor.history.LocationEntry;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.places.Place;
import fendelor.places.PlaceLoader;
import fendelor.places.PlaceSet;
import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;
import shared.onyx.util.DynamicArray;

@RunWith(MidletTestRunner.class)
public class PlaceSearchFormTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @After
    public void tearDown() {
        AppContext.setApp(null);
    }

    /** One place database that knows Innsbruck. */
    private static PlaceLoader innsbruckDb() {
        // Offline the search screen takes "eu.db" for the first row.
        return new PlaceLoader("eu.db") {
            @Override
            public PlaceSet load(String query) {
                return new PlaceSet() {
                    boolean left = query.equalsIgnoreCase("innsbruck");

                    public boolean isValid() { return left; }
                    public Place getCurrent() { left = false; return innsbruck; }
                    public boolean hasNext() { return false; }
                    public Place getNext() { return null; }
                };
            }
        };
    }

    private static final Place innsbruck = new Place() {
        public String getName() { return "Innsbruck"; }
        public Coordinate getLocation() { return new Coordinate(47.2692, 11.4041, 574); }
        public String getIconName() { return "wp.svg"; }
        public Poi getIcon() { return null; }
    };

    @Test
    public void aPlaceChosenFromTheSearchLandsInTheHistory() throws Exception {
        Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup();
        final FileHistory history = new FileHistory(
                "file://" + new File(tmp.getRoot(), "history.txt").getAbsolutePath(), 20, true);
        AppContext.setApp((AppHost) Proxy.newProxyInstance(AppHost.class.getClassLoader(),
                new Class<?>[] {AppHost.class}, (proxy, method, args) -> {
                    if (method.getName().equals("getHistory") || method.getName().equals("getDisplayContext")) {
                        return history;
                    }
                    return method.getReturnType() == boolean.class ? false : null;
                }));
        final Coordinate[] shown = new Coordinate[1];
        PlaceSearchForm form = new PlaceSearchForm(PlaceSearchForm.directFlag | PlaceSearchForm.singleFlag, "") {
            @Override
            public boolean showPlace(MapDescriptor2 mapAtlas, Coordinate location) {
                shown[0] = location;
                return true;
            }

            @Override
            public MapDescriptor2 getCurrentPlace() {
                return null;
            }
        };
        DynamicArray<PlaceLoader> databases = new DynamicArray<PlaceLoader>();
        databases.add(innsbruckDb());
        form.handleResult(databases);

        form.setQuery("Innsbruck");
        for (int i = 0; i < 100 && shown[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        Entry[] entries = history.getEntries();
        assertEquals(1, entries.length);
        assertTrue(entries[0] instanceof LocationEntry);
        assertEquals("Innsbruck", entries[0].getName());
        assertEquals(47.2692, ((LocationEntry) entries[0]).getLocation().getLatitude(), 1e-6);
        assertEquals(47.2692, shown[0].getLatitude(), 1e-6);
    }

    private static Object choose(NavBrowser app, MenuCommand command) {
        for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
            MenuItemDef def = entry.getDef();
            if (def.getResource() == command) {
                def.getListener().onAction(def);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return DisplayManager.getHost().getCurrentScreen();
    }

    @Test
    @Config(qualifiers = "w340dp") // 0x4: the search plug-in, 0x10: the waypoints
    public void aWaypointIsFoundByNameAndItsDetailsOpen() throws Exception {
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        app.run();
        // after the waypoint store's schema update, which the start queues on NETWORK_READ
        final boolean[] added = new boolean[1];
        TaskExecutor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    PoiManager.getInstance().addPoi(new Poi("Hafelekar", PoiTypes.getInstance().waypoint.getId(),
                            new Coordinate(47.3124, 11.3866, 2334)));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
                added[0] = true;
            }
        }, ExecutorId.NETWORK_READ);
        for (int i = 0; i < 200 && !added[0]; i++) {
            Thread.sleep(50);
        }
        assertTrue(choose(app, MenuCommand.SEARCH_LOCAL) instanceof MapPlaceSearchForm);
        PlaceSearchForm search = PlaceSearchForm.getInstance();
        // the own waypoints are searched
        chooseLayer(search, "Eigene Wegpunkte");

        // names are compared by sound ("el" sounds as "l"): "Hafel" is the start of "Hafelekar"
        search.onQueryChanged("Hafel");
        for (int i = 0; i < 100 && !"Hafelekar".equals(search.getString(0)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        assertEquals("Hafelekar", search.getString(0));
        // a long touch on the row offers its details, which are chosen
        ListView found = (ListView) search.getContentView();
        shadowOf(found).populateItems();
        found.getOnItemLongClickListener().onItemLongClick(found, found.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        search.commandAction(PlaceSearchForm.detailCommand, search);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(DisplayManager.getHost().getCurrentScreen() instanceof WaypointView);
    }

    @Test
    @Config(qualifiers = "w340dp") // 0x4: the search plug-in
    public void theWebcamsOfThePoiServiceInTheShownAreaAreTheMapsPoisAndFoundByName() throws Exception {
        PoiServerStandIn server = PoiServerStandIn.start(null);
        int webcam = PoiTypes.getInstance().webcam.getId();
        server.add("Nordkette Webcam", webcam, 47.31, 11.38).add("Patscherkofel Webcam", webcam, 47.21, 11.46)
                .add("Zugspitze Webcam", webcam, 47.42, 10.98);
        System.setProperty("server.url", server.getUrl());
        // fresh settings (a fresh install): the settings object would keep the last test's folders
        java.lang.reflect.Field settings = fendelor.store.PropertyManager.class.getDeclaredField("instance");
        settings.setAccessible(true);
        settings.set(null, null);
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        try {
            app.run();
            // a map got for the area around Innsbruck, shown from the map browser at the area's centre
            WorldMap.show(app, "11.37,47.2,11.47,47.32");
            DynamicArray<String> names = new DynamicArray<String>();
            for (int i = 0; i < 100 && names.size() < 2; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
                names = new DynamicArray<String>();
                for (Poi poi : PoiManager.getInstance().getVisiblePois().getPois()) {
                    names.add(poi.getName());
                }
            }
            assertEquals(2, names.size());
            assertTrue(names.contains("Nordkette Webcam"));
            assertTrue(names.contains("Patscherkofel Webcam"));

            // the place search's webcam layer finds a loaded one by name
            assertTrue(choose(app, MenuCommand.SEARCH_LOCAL) instanceof MapPlaceSearchForm);
            PlaceSearchForm search = PlaceSearchForm.getInstance();
            chooseLayer(search, "Webcam");
            search.onQueryChanged("Patscher");
            for (int i = 0; i < 100 && !"Patscherkofel Webcam".equals(search.getString(0)); i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(20);
            }
            assertEquals("Patscherkofel Webcam", search.getString(0));
        } finally {
            WorldMap.remove(app);
            System.clearProperty("server.url");
            server.stop();
            PoiManager.release(); // its global storage keeps the webcams loaded
        }
    }

    @Test
    @Config(qualifiers = "w340dp") // bit 0x4 of the screen width loads the search plug-in
    public void aFoundPlaceGoesToTheHistoryAndAFavouriteToItsFolder() throws Exception {
        NavBrowser app = startWithPlaces();
        // a place typed into the search bar on the window, found and tapped goes to the history
        findAndTap(app, "Innsbruck");

        // a track added to the favourites lands in the folder typed for it
        Track track = new Track(ExportOptionsFactory.getInstance().defaultOptions(),
                "file://" + new File(tmp.getRoot(), "walk.trk").getAbsolutePath());
        new ShowTrackInfoOperation().perform(app, new TrackRef(track));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog picker = ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), EditText.class).setText("Touren");
        findText(picker.getWindow().getDecorView(), "OK").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        choose(app, MenuCommand.HISTORY);
        Dialog historyList = ShadowDialog.getLatestDialog();
        View history = historyList.getWindow().getDecorView();
        assertNotNull(findText(history, "Innsbruck"));
        assertNull(findText(history, "walk.trk"));
        // opening the entry closes the list and shows the place
        ListView entries = find(history, ListView.class);
        shadowOf(entries).populateItems();
        entries.performItemClick(entries.getChildAt(0), 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(historyList.isShowing());
        assertEquals(47.2692, app.getMapController().getTopPoint().getLatitude(), 1e-6);
        choose(app, MenuCommand.DIRECTORY);
        View favourites = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // the favourites open in the folder last stored into
        assertNotNull(findText(favourites, "Ordner: Touren"));
        assertNotNull(findText(favourites, "walk.trk"));
        assertNull(findText(favourites, "Innsbruck"));
    }

    /** Starts the app with a place database in the net folder. */
    private static NavBrowser startWithPlaces() throws Exception {
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        File dbs = new File(app.getPath("net").replaceFirst("^file:/*", "/"), "locationdb");
        dbs.mkdirs();
        Files.write(new File(dbs, "tirol.pk").toPath(), MapCommandHandlerTest.locationDb());
        app.run();
        return app;
    }

    /** Types the name into the search bar on the window and taps the place found; Zurück on the maps offered. */
    private static void findAndTap(NavBrowser app, String name) throws Exception {
        assertTrue(choose(app, MenuCommand.SEARCH_LOCAL) instanceof MapPlaceSearchForm);
        PlaceSearchForm search = PlaceSearchForm.getInstance();
        View window = app.getWindow().getDecorView();
        for (SearchableBar bar : SearchableBar.findViews((ViewGroup) window, SearchableBar.class)) {
            if (bar.getDisplayable() == search) {
                find(bar, SearchView.class).setQuery(name, true);
            }
        }
        for (int i = 0; i < 100 && !name.equals(search.getString(0)); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        ListView rows = (ListView) search.getContentView();
        assertSame(window, rows.getRootView());
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        // then the maps to show it on are offered: none here, back
        for (int i = 0; i < 100 && (ShadowDialog.getLatestDialog() == null
                || findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Zurück") == null); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Zurück").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    @Config(qualifiers = "w340dp") // bit 0x4 of the screen width loads the search plug-in
    public void theHistoryKeepsItsOrderOverARestart() throws Exception {
        NavBrowser app = startWithPlaces();
        findAndTap(app, "Innsbruck");
        findAndTap(app, "Imst");
        app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        app.run();
        choose(app, MenuCommand.HISTORY);
        ListView entries = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(entries).populateItems();
        // newest first, as before the restart
        assertNotNull(findText(entries.getChildAt(0), "Imst"));
        assertNotNull(findText(entries.getChildAt(1), "Innsbruck"));
        // "Alle löschen" (an entry's long press) asks first: Zurück keeps the entries, OK deletes them
        for (String answer : new String[] {"Zurück", "OK"}) {
            entries = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            shadowOf(entries).populateItems();
            entries.getOnItemLongClickListener().onItemLongClick(entries, entries.getChildAt(0), 0, 0);
            shadowOf(Looper.getMainLooper()).idle();
            ListView options = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
            shadowOf(options).populateItems();
            options.performItemClick(options.getChildAt(1), 1, 1); // Löschen, Alle löschen
            shadowOf(Looper.getMainLooper()).idle();
            findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), answer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            choose(app, MenuCommand.HISTORY);
            View history = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            assertEquals(answer, answer.equals("OK"), findText(history, "Imst") == null);
        }
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Chooses the layer to search in: the form's menu, its location databases row, the layer. */
    private static void chooseLayer(PlaceSearchForm search, String layer) {
        search.handleMenu();
        shadowOf(Looper.getMainLooper()).idle();
        ListView rows = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        shadowOf(rows).populateItems();
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), layer).performClick();
        findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Zurück").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
