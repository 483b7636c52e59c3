package fendelor.trackmenu;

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
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import app.map2.MapScreenHost;
import fendelor.apps.navBrowser.MenusAndSettingsTest;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.WorldMap;
import fendelor.navigation3.TrackPaths;
import fendelor.ui.DisplayManager;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuEntry;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.track.Track;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.geo.Coordinate;
import shared.onyx.file.FileTask;
import shared.onyx.util.MenuCommand;

/** The track menus and the tracks they work on, from the main menu. */
@RunWith(MidletTestRunner.class)
public class TrackMenusTest {

	static final String HIKE = "<?xml version=\"1.0\"?>\n<gpx><trk><trkseg>"
			+ "<trkpt lat=\"47.1\" lon=\"11.1\"><ele>580</ele><time>2024-06-15T09:00:00Z</time></trkpt>"
			+ "<trkpt lat=\"47.105\" lon=\"11.102\"><ele>650</ele><time>2024-06-15T09:10:00Z</time></trkpt>"
			+ "<trkpt lat=\"47.11\" lon=\"11.104\"><ele>720</ele><time>2024-06-15T09:20:00Z</time></trkpt>"
			+ "<trkpt lat=\"47.115\" lon=\"11.106\"><ele>810</ele><time>2024-06-15T09:30:00Z</time></trkpt>"
			+ "</trkseg></trk></gpx>\n";

	private NavBrowser app;

	@Before
	public void start() throws Exception {
		// fresh settings: the settings object would keep the record ids of the last test's store
		java.lang.reflect.Field settings = fendelor.store.PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		fendelor.navigation3.TrackManagementDialog.resetFilters(); // registered into the fresh settings again
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		WorldMap.install(app);
		// started again with the map in the maps folder: the start loads it
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		fendelor.apps.navBrowser.StartApp.awaitMaps();
		idle();
	}

	@After
	public void stop() throws Exception {
		MapScreenHost.get(app).getMap().stop();
		WorldMap.remove(app);
		for (File file : new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath())).listFiles()) {
			file.delete();
		}
	}

	static void idle() throws Exception {
		for (int i = 0; i < 3; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	void choose(MenuCommand command) throws Exception {
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			if (entry.getDef().getResource() == command) {
				entry.getDef().getListener().onAction(entry.getDef());
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry for " + command.getLabel());
	}

	/** Writes the file into the tracks folder and opens it with TRACK_ITEM's chooser. */
	Track open(String name, byte[] content) throws Exception {
		Files.write(new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()), name).toPath(), content);
		choose(MenuCommand.TRACK_ITEM);
		ListView files = (ListView) ((ItemContainer) DisplayManager.getHost().getCurrentScreen()).getContentView();
		int row = row(files, name);
		files.performItemClick(files.getAdapter().getView(row, null, files), row, row);
		for (int i = 0; i < 50 && app.getScreenController().getNextScreen() == null; i++) {
			idle();
		}
		return app.getScreenController().getNextScreen();
	}

	public static int row(ListView list, String label) {
		for (int i = 0; i < list.getCount(); i++) {
			if (String.valueOf(list.getAdapter().getItem(i)).contains(label)) {
				return i;
			}
		}
		throw new AssertionError("no row " + label);
	}

	/** Taps the command in the track menu shown last. */
	public static void tap(MenuCommand command) throws Exception {
		ListView menu = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && shows(dialog.getWindow().getDecorView(), command.getLabel())) {
				menu = list(dialog.getWindow().getDecorView());
			}
		}
		assertNotNull("no menu shows " + command.getLabel(), menu);
		int row = row(menu, command.getLabel());
		menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
		idle();
	}

	static ListView list(View v) {
		if (v instanceof ListView) {
			return (ListView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView found = list(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Whether a dialog shown holds a text with the part. */
	public static boolean showsText(String part) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && holds(dialog.getWindow().getDecorView(), part)) {
				return true;
			}
		}
		return false;
	}

	public static boolean holds(View v, String part) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (holds(((ViewGroup) v).getChildAt(i), part)) {
				return true;
			}
		}
		return false;
	}

	static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void anOpenedTrackIsShownWithAllItsPoints() throws Exception {
		Track shown = open("hike.gpx", HIKE.getBytes("UTF-8"));
		assertEquals(4, shown.getPointCount());
		assertEquals(810, shown.getLastPoint().getAltitude(), 0.5);
		// the route editor starts with them
		choose(MenuCommand.EDIT_TRACK);
		assertEquals(4, app.getScreenController().getNextScreen().getPointCount());

		// a recorded .trk
		app.getScreenController().showScreen(null, false);
		assertEquals(2, open("walk.trk", ("[track] v2\n(47.21,11.2)\n(47.2,11.2)\n--start--\n"
				+ "(47.2,11.2,600.0,1797388362)\n(47.21,11.2,700.0,1797388962)\n").getBytes("UTF-8")).getPointCount());
	}

	@Test
	public void pathAndDatesShowTheShownTracksWhileARecordingRuns() throws Exception {
		open("hike.gpx", HIKE.getBytes("UTF-8"));
		choose(MenuCommand.RECORD_TRACK);
		try {
			choose(MenuCommand.TRACK_INFO);
			String dates = StringTable.startLabel + ": " + shared.onyx.util.DateUtils.formatDateTime(new java.util.Date(1718442000000L)); // 2024-06-15 09:00 UTC
			assertTrue(showsText(dates));
			ListView menu = list(ShadowDialog.getLatestDialog().getWindow().getDecorView());
			int row = row(menu, "hike");
			menu.performItemClick(menu.getAdapter().getView(row, null, menu), row, row);
			idle();
			assertTrue(showsText("hike.gpx"));
			assertTrue(showsText(dates));
		} finally {
			choose(MenuCommand.RECORD_TRACK);
		}
	}

	@Test
	public void trackInfoNavigatesTheShownTrackWithNothingRecording() throws Exception {
		open("hike.gpx", HIKE.getBytes("UTF-8"));
		choose(MenuCommand.TRACK_INFO);
		tap(MenuCommand.DISTANCE_START);
		assertEquals("geo:47.1,11.1", shadowOf(app).getNextStartedActivity().getDataString());
	}

	/** Long-taps the file in TRACK_ITEM's chooser. */
	void longTap(String name) throws Exception {
		choose(MenuCommand.TRACK_ITEM);
		ListView files = (ListView) ((ItemContainer) DisplayManager.getHost().getCurrentScreen()).getContentView();
		int row = row(files, name);
		files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(row, null, files), row, row);
		idle();
	}

	@Test
	public void aLongTapOnATrackFileOpensItsMenuWhoseCommandsRunOnTheFile() throws Exception {
		File trk = new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()), "walk.trk");
		Files.write(trk.toPath(), ("[track] v2\n(47.21,11.2)\n(47.2,11.2)\n--start--\n"
				+ "(47.2,11.2,600.0,1797388362)\n(47.21,11.2,700.0,1797388962)\n").getBytes("UTF-8"));
		longTap("walk.trk");
		tap(MenuCommand.OPEN_TRACK_B); // export as GPX
		File gpx = new File(trk.getParentFile(), "walk.gpx");
		for (int i = 0; i < 50 && !(gpx.exists() && new String(Files.readAllBytes(gpx.toPath())).contains("</gpx>")); i++) {
			idle();
		}
		assertEquals(2, new String(Files.readAllBytes(gpx.toPath())).split("<trkpt").length - 1);

		// a file gone before it is exported or loaded: the error is reported
		File gone = new File(trk.getParentFile(), "gone.trk");
		for (MenuCommand command : new MenuCommand[] { MenuCommand.OPEN_TRACK_B, MenuCommand.OPEN_TRACK_D }) {
			Files.copy(trk.toPath(), gone.toPath());
			longTap("gone.trk");
			gone.delete();
			tap(command);
			for (int i = 0; i < 50 && !showsText(StringTable.errorOccurred); i++) {
				idle();
			}
			assertTrue(command.getLabel(), showsText(StringTable.errorOccurred));
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				dialog.dismiss();
			}
			idle();
		}
	}

	@Test
	public void aLoadedTrackTakesItsHeightsFromTheTilesThereAreAndKeepsTheOthers() throws Exception {
		// a flat tile of 1000 m holds the second point; the first lies where no tile is, here or on the server
		shared.onyx.elevation.WorldElevationModel model = (shared.onyx.elevation.WorldElevationModel) shared.onyx.elevation.ElevationModelRegistry.getDefault();
		int[] index = model.toPixelIndex(new Coordinate(47.2, 11.2, 0));
		File tile = new File(UriUtil.toAbsolutePath(model.tilePath(index[0], index[1])));
		tile.getParentFile().mkdirs();
		byte[] samples = new byte[502002];
		for (int i = 0; i < samples.length; i += 2) {
			samples[i] = (byte) 0xe8;
			samples[i + 1] = 3;
		}
		try (java.util.zip.GZIPOutputStream out = new java.util.zip.GZIPOutputStream(new java.io.FileOutputStream(tile))) {
			out.write(samples);
		}
		// the server has no tiles
		shared.onyx.service.GeocodeServerStandIn server = shared.onyx.service.GeocodeServerStandIn.start();
		System.setProperty("server.url", server.getUrl());
		try {
			File trk = new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()), "far.trk");
			Files.write(trk.toPath(), ("[track] v2\n(47.2,11.2)\n(10.0,10.0)\n--start--\n(10.0,10.0,600.0,1797388362)\n(47.2,11.2,700.0,1797388962)\n").getBytes("UTF-8"));
			longTap("far.trk");
			tap(MenuCommand.OPEN_TRACK_D);
			for (int i = 0; i < 50 && !new String(Files.readAllBytes(trk.toPath())).contains("1000"); i++) {
				idle();
			}
			String saved = new String(Files.readAllBytes(trk.toPath()));
			assertTrue(saved, saved.contains("(10.0,10.0,600.0") && saved.contains("(47.2,11.2,1000.0"));
		} finally {
			System.clearProperty("server.url");
			server.stop();
			tile.delete();
			shared.onyx.elevation.ElevationModelRegistry.reset(); // the model keeps the tile it read
		}
	}

	@Test
	public void aTrackSharedFromItsMenuHandsItsFileToTheChooser() throws Exception {
		File trk = new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()), "walk.trk");
		Files.write(trk.toPath(), "[track] v2\n(47.21,11.2)\n(47.2,11.2)\n".getBytes("UTF-8"));
		longTap("walk.trk");
		tap(MenuCommand.NMS_SEND_ALT);
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// the stand-in FileProvider names each file under /root
		String shared = ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath();
		assertEquals(trk.getCanonicalPath(), shared.substring("/root".length()));
	}

	@Test
	public void theRouteEditorsNameIdeasComeFromTheNearestPlaceAndNameTheSavedRouteWithoutOverwritingATrack() throws Exception {
		shared.onyx.service.GeocodeServerStandIn places = shared.onyx.service.GeocodeServerStandIn.start()
				.place("Igls", "AT", 47.2308, 11.4097).place("Hall in Tirol", "AT", 47.2833, 11.5); // Igls: as long as "hike"
		System.setProperty("server.url", places.getUrl());
		try {
			open("hike.gpx", HIKE.getBytes("UTF-8"));
			File tracks = new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()));
			for (String name : new String[] { "Igls.trk", "Igls(1).trk" }) { // the second time the name is taken
				choose(MenuCommand.EDIT_TRACK);
				View decor = app.getWindow().getDecorView();
				MenusAndSettingsTest.find(decor, StringTable.mR).performClick(); // the name proposals
				for (int i = 0; i < 50 && !(DisplayManager.getHost().getCurrentScreen() instanceof ItemContainer); i++) {
					idle();
				}
				ItemContainer ideas = (ItemContainer) DisplayManager.getHost().getCurrentScreen();
				ListView rows = (ListView) ideas.getContentView();
				rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
				idle();
				MenusAndSettingsTest.find(decor, StringTable.U).performClick(); // finish
				File saved = new File(tracks, name);
				for (int i = 0; i < 50 && !saved.exists(); i++) {
					idle();
				}
				assertTrue(saved.exists());
			}
			assertTrue(new File(tracks, "Igls.trk").exists());
		} finally {
			System.clearProperty("server.url");
			places.stop();
		}
	}

	static Bitmap draw(View view) {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as a device draws
	public void aShownTrackGetsItsMenuAndDiagramPagesInTheMapScreen() throws Exception {
		// a climb of 12 points, 10 m up every minute
		StringBuilder climb = new StringBuilder("<?xml version=\"1.0\"?>\n<gpx><trk><trkseg>");
		for (int i = 0; i < 12; i++) {
			climb.append("<trkpt lat=\"" + (47.1 + 0.001 * i) + "\" lon=\"11.1\"><ele>" + (580 + 10 * i)
					+ "</ele><time>2024-06-15T09:" + (10 + i) + ":00Z</time></trkpt>");
		}
		Track shown = open("climb.gpx", climb.append("</trkseg></trk></gpx>\n").toString().getBytes("UTF-8"));
		idle();
		javax.microedition.ui.WidgetHost host = (javax.microedition.ui.WidgetHost) javax.microedition.ui.DisplayController.getInstance((javax.microedition.midlet.MIDlet) null).currentView;
		app.screens.DiagramScreen diagram = null;
		fendelor.u.statistics.TrackMenuItem menu = null;
		for (onyx.microedition.lcdui.SearchableBar page : onyx.microedition.lcdui.SearchableBar.findViews(host, onyx.microedition.lcdui.SearchableBar.class)) {
			if (page instanceof app.screens.DiagramScreen) {
				diagram = (app.screens.DiagramScreen) page;
			} else if (page instanceof fendelor.u.statistics.TrackMenuItem) {
				menu = (fendelor.u.statistics.TrackMenuItem) page;
			}
		}
		assertNotNull(diagram);
		assertEquals(true, diagram.isDisplayed());
		// its page as the pager lays it out: the height line (blue) climbs with the speed line (dark
		// grey), both drawn as lines, and the height labels show whole left of the diagram
		Object[] layers = onyx.microedition.lcdui.SearchableBar.findViews(diagram, javax.microedition.ui.CanvasView.class).toArray();
		Bitmap plot = draw((View) layers[2]); // the main layer lays the series out for the labels
		Bitmap labels = draw((View) layers[1]);
		int first = -1, last = -1, grey = 0, edge = 0, columns = 0;
		for (int x = 0; x < plot.getWidth(); x++) {
			boolean blue = false;
			for (int y = 0; y < plot.getHeight(); y++) {
				int c = plot.getPixel(x, y);
				if (Color.blue(c) - Color.red(c) > 60) {
					first = first < 0 ? y : first;
					last = y;
					blue = true;
				}
				grey += Color.red(c) < 100 && Color.red(c) == Color.blue(c) ? 1 : 0;
			}
			columns += blue ? 1 : 0;
		}
		assertTrue(first > last && last >= 0); // from low on the left to high on the right
		assertTrue(columns > plot.getWidth() / 2); // not a sliver of a polygon closed over the line
		assertTrue(grey > 0 && grey < plot.getWidth() * 4); // no area filled beneath the speeds
		for (int x = labels.getWidth() - 3; x < labels.getWidth(); x++) {
			for (int y = 0; y < labels.getHeight(); y++) {
				edge += Color.blue(labels.getPixel(x, y)) - Color.red(labels.getPixel(x, y)) > 60 ? 1 : 0;
			}
		}
		assertEquals(0, edge);
		// the track page opens the shown track's menu
		menu.openMenu();
		idle();
		tap(MenuCommand.DISTANCE_START);
		assertEquals("geo:47.1,11.1", shadowOf(app).getNextStartedActivity().getDataString());
	}
}
