package fendelor.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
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
import fendelor.history.FolderScreen;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.history.Entry;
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
    @Config(qualifiers = "w340dp") // bit 0x4 of the screen width loads the search plug-in
    public void theSearchTabOpensThePlaceSearchAndTheHistory() {
        NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        app.run();
        assertTrue(choose(app, MenuCommand.SEARCH_LOCAL) instanceof MapPlaceSearchForm);
        assertTrue(choose(app, MenuCommand.HISTORY) instanceof FolderScreen);
    }
}
