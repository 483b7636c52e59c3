package fendelor.tour.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.microedition.io.file.UriUtil;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import app.map3.MapLayer2DTest;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tracks.TourDownloader;
import fendelor.tracks.TrackSearchScreen;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.util.MenuCommand;
import shared.onyx.geo.Coordinate;
import shared.onyx.tour.Tour;
import shared.onyx.tour.attribute.ActivityType;
import shared.onyx.tour.attribute.Fee;
import shared.onyx.tour.attribute.Grade;

@RunWith(MidletTestRunner.class)
public class RemoteSearchSourceTest {

    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    private TourServerStandIn server;
    private NavBrowser app;

    /** Three points going north from 47:15 N 11:23 E, as the app writes .trk files. */
    private static final String TRACK = "[track] v2\r\n(47.252,11.3833)\r\n(47.25,11.3833)\r\n--start--\r\n"
            + "(47.25,11.3833,1200.0,1714557600)\r\n(47.251,11.3833,1220.0,1714557720)\r\n"
            + "(47.252,11.3833,1250.0,1714557840)\r\n";

    @Before
    public void setUp() throws Exception {
        File folder = tmp.newFolder("server");
        for (String name : new String[] {
                "Almweg_1_1_0_1200_300_90_471500112300_0_GT000001.trk", // hiking, easy, near
                "Gipfelsteig_1_3_0_2500_1200_360_471600112400_0_GT000002.trk", // too hard
                "Radrunde_3_1_0_800_200_120_471400112200_0_GT000003.trk", // cycling
                "Fernweg_1_1_0_900_100_60_481500122300_0_GT000004.trk" }) { // far away
            Files.write(new File(folder, name).toPath(), TRACK.getBytes("UTF-8"));
        }
        server = TourServerStandIn.start(folder);
        System.setProperty("server.url", server.getBaseUrl());

        // The search sends the device's properties and the download goes to the app's folder; the
        // settings and the search (with its last tour) are new, as in a fresh process.
        MapLayer2DTest.forgetSettings();
        java.lang.reflect.Field search = SearchManager.class.getDeclaredField("instance");
        search.setAccessible(true);
        search.set(null, null);
        app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        System.clearProperty("server.url");
    }

    private static TourSearchSettings hikingUpToMediumWithin20km() {
        TourSearchSettings query = new TourSearchSettings(new Coordinate(47.25, 11.38, 0));
        query.tourTypes.add(ActivityType.hiking);
        query.difficulty = Grade.medium;
        query.distance = Fee.twenty;
        return query;
    }

    @Test
    public void searchWithFilterReturnsOnlyTheMatchingToursOfTheServer() throws Exception {
        SearchResult result = new RemoteSearchSource().search(hikingUpToMediumWithin20km());

        assertEquals(1, server.getSearchCount());
        assertEquals(1, result.getTours().size());
        Tour tour = result.getTours().get(0);
        assertEquals("Almweg", tour.title);
        assertEquals("GT000001", tour.code);
    }

    @Test
    @Config(qualifiers = "w340dp") // bit 0x4 of the screen width loads the tour search plug-in
    public void searchTrackFromTheMenuListsTheMatchingToursAndATappedOneDownloads() throws Exception {
        String touren = UriUtil.toAbsolutePath(AppContext.getApp().readSetting("touren"));
        new File(touren).mkdirs();
        TourSearchSettings before = SearchManager.getInstance().getSettings();
        SearchManager.getInstance().setSettings(hikingUpToMediumWithin20km());
        try {
            app.run(); // the rest of the start, as the splash runs it once painted
            for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
                MenuItemDef def = entry.getDef();
                if (def.getResource() == MenuCommand.SEARCH_TRACK) {
                    def.getListener().onAction(def);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            TrackSearchScreen screen = (TrackSearchScreen) DisplayManager.getHost().getCurrentScreen();
            ((AlertDialog) screen.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            for (int i = 0; i < 100 && DisplayManager.getHost().getCurrentScreen() == screen; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(20);
            }

            // no map gives the search an area: the far tour is found too
            ItemContainer list = (ItemContainer) DisplayManager.getHost().getCurrentScreen();
            assertEquals(2, list.size());
            assertEquals("Almweg", list.getItem(0).text);
            assertEquals("Fernweg", list.getItem(1).text);

            ListView rows = (ListView) list.getContentView();
            shadowOf(rows).populateItems();
            rows.performItemClick(rows.getChildAt(0), 0, 0);
            File tour = new File(touren, "Almweg_1_1_0_1200_300_90_471500112300_0_GT000001.trk");
            for (int i = 0; i < 100 && !tour.isFile(); i++) {
                Thread.sleep(20);
            }
            assertTrue(tour.isFile());
        } finally {
            SearchManager.getInstance().setSettings(before);
        }
    }

    @Test
    public void aFoundTourDownloadsIntoTourenAndLoadsAsTrack() throws Exception {
        app.run(); // the start registers the track settings its points are read with
        // The app's folders come with its storage, which a fresh test device lacks.
        String touren = UriUtil.toAbsolutePath(AppContext.getApp().readSetting("touren"));
        new File(touren).mkdirs();
        RemoteSearchSource source = new RemoteSearchSource();
        Tour tour = source.search(hikingUpToMediumWithin20km()).getTours().get(0);

        TourDownloader loaded = source.getTour(tour);

        assertNotNull(loaded);
        assertTrue(new File(touren, "Almweg_1_1_0_1200_300_90_471500112300_0_GT000001.trk").isFile());
        assertEquals(3, loaded.track.getPointCount());
        assertEquals(47.252, loaded.track.getLastPoint().getLatitude(), 1e-6);
    }
}
