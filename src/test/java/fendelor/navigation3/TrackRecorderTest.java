package fendelor.navigation3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.robolectric.Robolectric;
import static org.robolectric.Shadows.shadowOf;
import android.content.Intent;
import android.os.Looper;
import java.lang.reflect.Proxy;
import javax.microedition.io.file.UriUtil;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.navBrowser.WorldMap;
import app.map3.LayerMenuTest;
import app.map3.MapLayer2DTest;
import shared.onyx.file.ServerConfig;
import fendelor.geo.Service2;
import shared.onyx.file.FileTask;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.track.TrackUtil;
import shared.onyx.util.MenuCommand;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.gps.FileGpsReader;
import fendelor.gps.nmea.NmeaParser;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import shared.onyx.lang.StringTable;

@RunWith(MidletTestRunner.class)
public class TrackRecorderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The live GPS producer: the recorder only takes fixes of producer 1. */
	private static final shared.onyx.geo.Track LIVE = new shared.onyx.geo.Track() {
		public int getIndex() { return 1; }
		public void clear() { }
		public String getName() { return "GPS"; }
		public void close() { }
	};

	@Test
	public void fixesOfAReplayedGpsSourceBecomeASavedTrackOfTheirLength() throws Exception {
		File log = tmp.newFile("walk.nmea");
		FileOutputStream out = new FileOutputStream(log);
		// about 18.5 m between fixes, one second apart
		out.write(("$GPRMC,092752.000,A,4717.1300,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n"
				+ "$GPRMC,092753.000,A,4717.1400,N,00833.9500,E,10.0,45.0,150624,,,A*64\r\n"
				+ "$GPRMC,092754.000,A,4717.1500,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n").getBytes());
		out.close();
		String path = "file://" + new File(tmp.getRoot(), "walk.trk").getAbsolutePath();
		Track track = new Track(ExportOptionsFactory.getInstance().defaultOptions(), path);
		TrackRecorder recorder = new TrackRecorder(track);

		FileGpsReader reader = new FileGpsReader("file://" + log.getAbsolutePath());
		NmeaParser parser = new NmeaParser();
		parser.setTrackFile(reader);
		double length = 0;
		Coordinate last = null;
		for (int i = 0; i < 3; i++) {
			GpsFix fix = parser.getFix();
			recorder.onUpdate(LIVE, fix);
			if (last != null) {
				length += fix.getPosition().greatCircleMeters(last);
			}
			last = fix.getPosition();
		}
		reader.close();
		track.save(4);

		Track saved = Track.open(ExportOptionsFactory.getInstance().defaultOptions(), path);
		assertEquals(3, saved.getPointCount());
		assertEquals(length, saved.viewState.getDistance(), 1.0);
	}

	/** A position source the test feeds. */
	static class FixSource extends Service2 {
		protected int getState() { return 1; }
		public GpsFix getLastFix() { return null; }
		void send(final Coordinate at) {
			fixUpdated((GpsFix) Proxy.newProxyInstance(GpsFix.class.getClassLoader(), new Class<?>[] {GpsFix.class},
					(proxy, m, args) -> m.getName().equals("getPosition") ? at
							: m.getName().equals("isFixed") ? (Object) true
							: m.getReturnType() == float.class ? (Object) 0f
							: m.getReturnType() == int.class ? (Object) 0 : m.getReturnType() == long.class ? (Object) 0L : null));
		}
	}

	private static void choose(NavBrowser app, MenuCommand command) {
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			MenuItemDef def = entry.getDef();
			if (def.getResource() == command) {
				def.getListener().onAction(def);
			}
		}
	}

	@Test
	public void recordTrackFromTheMenuRecordsTheLiveFixesUntilChosenAgain() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		FixSource gps = new FixSource();
		Service2.instance = gps;
		try {
			choose(app, MenuCommand.RECORD_TRACK);
			for (int i = 0; i < 3; i++) {
				gps.send(new shared.onyx.track.TrackPoint(new Coordinate(47.0 + 0.001 * i, 11.0, 500), null, null, System.currentTimeMillis() / 1000 + 60 * (i + 1)));
			}
			choose(app, MenuCommand.RECORD_TRACK);
			gps.send(new Coordinate(47.1, 11.0, 500)); // after the stop: not recorded
		} finally {
			Service2.instance = null;
			// back to the recorder's own interval, which the other test's fixes are spaced for
			fendelor.store.PropertyManager.getInstance().setValue("record intervall meters", "10");
		}
		shadowOf(Looper.getMainLooper()).idle();

		Track saved = Track.open(ExportOptionsFactory.getInstance().defaultOptions(),
				FileTask.joinPath(TrackPaths.getTracksPath(), TrackUtil.defaultName() + ".trk"));
		assertEquals(3, saved.getPointCount());
		assertEquals(47.002, saved.getLastPoint().getLatitude(), 1e-6);
	}

	@Test
	public void recordTrackChosenTwiceBeforeAnyFixStopsWithoutAnError() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		File file = new File(UriUtil.toAbsolutePath(FileTask.joinPath(TrackPaths.getTracksPath(), TrackUtil.defaultName() + ".trk")));
		choose(app, MenuCommand.RECORD_TRACK);
		choose(app, MenuCommand.RECORD_TRACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getScreenController().getCurrentScreen());
		assertFalse(file.exists());
		assertFalse(fendelor.trackmenu.TrackMenusTest.showsText(shared.onyx.lang.StringTable.errorMessage));
	}

	@Test
	public void closeTrackFromTheMenuSavesTheRecording() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		FixSource gps = new FixSource();
		Service2.instance = gps;
		try {
			choose(app, MenuCommand.RECORD_TRACK);
			gps.send(new shared.onyx.track.TrackPoint(new Coordinate(47.5, 11.0, 500), null, null, System.currentTimeMillis() / 1000 + 60));
			gps.send(new shared.onyx.track.TrackPoint(new Coordinate(47.501, 11.0, 500), null, null, System.currentTimeMillis() / 1000 + 120));
			choose(app, MenuCommand.CLOSE_TRACK);
		} finally {
			Service2.instance = null;
		}
		assertNull(app.getScreenController().getCurrentScreen());
		Track saved = Track.open(ExportOptionsFactory.getInstance().defaultOptions(),
				FileTask.joinPath(TrackPaths.getTracksPath(), TrackUtil.defaultName() + ".trk"));
		assertEquals(2, saved.getPointCount());
	}

	@Test
	public void editTrackFromTheMenuAddsTheRoutedPointsTappedOnTheMap() throws Exception {
		RouteServerStandIn server = RouteServerStandIn.start();
		System.setProperty("server.url", "http://127.0.0.1");
		ServerConfig.route.withPort(server.getPort());
		MapLayer2DTest.forgetSettings(); // a fresh install (the settings would keep an earlier test's folders)
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		try {
			app.run();
			WorldMap.show(app, "11.0,47.0,11.2,47.2");
			Track track = new Track(ExportOptionsFactory.getInstance().defaultOptions(), "file://" + new File(tmp.getRoot(), "plan.trk").getAbsolutePath());
			track.appendPoint(new TrackPoint(new Coordinate(47.05, 11.05, 500), null, null, 0));
			track.appendPoint(new TrackPoint(new Coordinate(47.06, 11.05, 500), null, null, 0));
			app.getScreenController().showScreen(track, false);
			choose(app, MenuCommand.EDIT_TRACK);
			// in the editor's details panel: routing, and the deviation warning (the turn waypoints)
			for (String box : new String[] { StringTable.mO, StringTable.mQ }) {
				shadowOf(Looper.getMainLooper()).idle();
				find(app.getWindow().getDecorView(), box).performClick();
			}
			// a tap adds the map's centre, routed from the last point with a turn; a drag moves the map
			for (int tap = 1; tap <= 2; tap++) {
				if (tap == 2) {
					LayerMenuTest.touch(app, 100, 100, 50, 30, 30);
				}
				LayerMenuTest.touch(app, 100, 100, 50, 0, 0);
				for (int i = 0; i < 100 && track.getWaypointCount() < tap; i++) {
					Thread.sleep(20);
				}
			}
			assertEquals(2, server.getRequestCount());
			assertEquals(2 + 3 + 3, track.getPointCount());
			assertEquals(2, track.getWaypointCount());
			// the editor's details panel is the widget shown; its undo button takes the last part back
			javax.microedition.ui.WidgetHost host = (javax.microedition.ui.WidgetHost) javax.microedition.ui.DisplayController.getInstance((javax.microedition.midlet.MIDlet) null).currentView;
			assertEquals(EditTrackForm.class.getName(), host.getCurrentWidgetId());
			for (onyx.microedition.lcdui.SearchableBar bar : onyx.microedition.lcdui.SearchableBar.findViews(host, onyx.microedition.lcdui.SearchableBar.class)) {
				if (bar.getDisplayable() instanceof EditTrackForm) {
					((javax.microedition.ui.StringItem) ((onyx.microedition.lcdui.ButtonRow) ((EditTrackForm) bar.getDisplayable()).get(0)).items[0].item).getContentView().performClick();
				}
			}
			assertEquals(5, track.getPointCount());
			assertEquals(1, track.getWaypointCount());
		} finally {
			WorldMap.remove(app);
			server.stop();
			ServerConfig.route.withPort(9555);
			System.clearProperty("server.url");
		}
	}

	@Test
	public void loadImageOnAWaypointPicksFromTheGallery() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		Intent pick = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
		gallery.activityInfo = new android.content.pm.ActivityInfo();
		gallery.activityInfo.packageName = "gallery";
		gallery.activityInfo.name = "Pick";
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(pick, gallery);
		TrackManagementDialog.showDialogFor(null, null, new shared.onyx.poi.Poi("Hut", 0, new shared.onyx.poi.Anchor(new Coordinate(47.2, 11.4, 0))));
		shadowOf(Looper.getMainLooper()).idle();
		android.view.View button = find(app.getWindow().getDecorView().getRootView(), shared.onyx.lang.StringTable.loadImage);
		if (button == null) {
			button = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), shared.onyx.lang.StringTable.loadImage);
		}
		button.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Intent.ACTION_PICK, shadowOf(app).getNextStartedActivityForResult().intent.getAction());
	}

	private static android.view.View find(android.view.View view, String text) {
		if (view instanceof android.widget.TextView && text.equals(((android.widget.TextView) view).getText().toString())) {
			return view;
		}
		for (int i = 0; view instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) view).getChildCount(); i++) {
			android.view.View found = find(((android.view.ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
