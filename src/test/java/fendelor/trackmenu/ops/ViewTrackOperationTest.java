package fendelor.trackmenu.ops;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import javax.microedition.io.file.UriUtil;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

import app.map2.MapScreenHost;
import fendelor.apps.common.AppHost;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.navigation3.TrackPaths;
import fendelor.store.MapStorage;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.util.MenuCommand;
import fendelor.trackmenu.TrackRef;
import shared.onyx.geo.Coordinate;
import shared.onyx.track.ExportOptions;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.track.TrackFormat;

@RunWith(MidletTestRunner.class)
public class ViewTrackOperationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aTrackExportedAsGpxReadsBackEqual() throws Exception {
		String path = "file://" + new File(tmp.getRoot(), "walk.trk").getAbsolutePath();
		Track track = new Track(ExportOptionsFactory.getInstance().defaultOptions(), path);
		track.addPlainPoint(new Coordinate(47.2855, 8.5658, 420));
		track.addPlainPoint(new Coordinate(47.2857, 8.5661, 425));
		track.addPlainPoint(new Coordinate(47.2860, 8.5665, 431));
		track.save(4);
		// no app services are needed by the export; the host only gets refresh() at the end
		AppHost app = (AppHost) Proxy.newProxyInstance(AppHost.class.getClassLoader(),
				new Class<?>[] {AppHost.class}, (proxy, method, args) -> null);

		new ViewTrackOperation().perform(app, new TrackRef(path));

		File gpx = new File(tmp.getRoot(), "walk.gpx");
		for (int i = 0; i < 100 && !(gpx.exists() && new String(Files.readAllBytes(gpx.toPath())).contains("</gpx>")); i++) {
			Thread.sleep(50);
		}
		Track back = new Track(new ExportOptions(false, TrackFormat.FORMAT_GPX, false), new FileInputStream(gpx));
		assertEquals(track.getPointCount(), back.getPointCount());
		for (int i = 0; i < track.getPointCount(); i++) {
			assertEquals(track.getPoint(i).getLatitude(), back.getPoint(i).getLatitude(), 1e-6);
			assertEquals(track.getPoint(i).getLongitude(), back.getPoint(i).getLongitude(), 1e-6);
			assertEquals(track.getPoint(i).getAltitude(), back.getPoint(i).getAltitude(), 0.5);
		}
	}

	@Test
	public void aTrackOpenedFromTheMenuIsShownOnTheMapAndItsMenuOpens() throws Exception {
		// fresh settings (a fresh install): the settings object would keep the last test's folders
		java.lang.reflect.Field settings = fendelor.store.PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		// one OSM level covering the world, the only map offered for the track
		File atlas = new File(app.getPath("maps").replaceFirst("^file:/*", "/"), "Tracks");
		new File(atlas, "z12").mkdirs();
		Files.write(new File(atlas, "atlas.mf").toPath(),
				"MapNickName=Tracks\nVersion=5\nmapType0=z12\nmapName0=Tracks12\n".getBytes("ISO-8859-1"));
		int size = 256 << 12;
		Files.write(new File(atlas, "z12/map.mf").toPath(), ("MapNickName=Tracks12\nVersion=5\nMapWidth=" + size
				+ "\nMapHeight=" + size + "\nRefSection0=0,0,85.0511,-180," + size + ",0,85.0511,179.9999," + size + ","
				+ size + ",-85.0511,179.9999\nMapName=Tracks12\nMapPrefix=\nMapPath=\nProjection=OSM,12\nTiledColumns="
				+ (1 << 12) + "\nTiledRows=" + (1 << 12) + "\nTiledWidth=256\nTiledHeight=256\n").getBytes("ISO-8859-1"));
		File net = new File(app.getPath("net").replaceFirst("^file:/*", "/"));
		net.mkdirs();
		Files.write(new File(net, "@files").toPath(), "@files\n".getBytes("ISO-8859-1"));
		// started again with the atlas in the maps folder: the start loads it
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		fendelor.apps.navBrowser.StartApp.awaitMaps();
		Files.write(new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()), "hike.gpx").toPath(), ("<?xml version=\"1.0\"?>\n<gpx><trk><trkseg>"
				+ "<trkpt lat=\"47.1\" lon=\"11.1\"/><trkpt lat=\"47.11\" lon=\"11.1\"/></trkseg></trk></gpx>\n").getBytes("UTF-8"));

		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			if (entry.getDef().getResource() == MenuCommand.TRACK_ITEM) {
				entry.getDef().getListener().onAction(entry.getDef());
			}
		}
		idle();
		ListView files = (ListView) ((ItemContainer) DisplayManager.getHost().getCurrentScreen()).getContentView();
		files.performItemClick(files.getAdapter().getView(files.getCount() - 1, null, files), files.getCount() - 1, 1);
		for (int i = 0; i < 50 && app.getScreenController().getNextScreen() == null; i++) {
			idle();
		}
		assertEquals(2, app.getScreenController().getNextScreen().getPointCount());
		// TRACK_INFO opens the menu of the track shown
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			if (entry.getDef().getResource() == MenuCommand.TRACK_INFO) {
				entry.getDef().getListener().onAction(entry.getDef());
			}
		}
		idle();
		// the last dialog may be the error the track's loading reports meanwhile
		boolean shown = false;
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			shown |= shows(dialog.getWindow().getDecorView(), MenuCommand.ADD_WAYPOINT_TRACK.getLabel());
		}
		assertTrue(shown);
		MapScreenHost.get(app).getMap().stop();
	}

	private static boolean shows(View v, String text) {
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

	private static void idle() throws Exception {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		Thread.sleep(25);
	}

	@Test
	public void navigateHandsTheTracksStartToANavigationApp() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shared.onyx.track.Track track = new shared.onyx.track.Track(shared.onyx.track.ExportOptionsFactory.getInstance().defaultOptions(), (String) null);
		track.addPlainPoint(new shared.onyx.geo.Coordinate(47.25, 11.5, 0));
		new NavigateTrackOperation().perform(app, new fendelor.trackmenu.TrackRef(track));
		assertEquals("geo:47.25,11.5", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void shareSendsTheTrackFile() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		File file = tmp.newFile("walk.gpx");
		new ShareTrackOperation().perform(app, new fendelor.trackmenu.TrackRef(file.getAbsolutePath()));
		Intent send = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertTrue(send.getParcelableExtra(Intent.EXTRA_STREAM).toString().endsWith(file.getAbsolutePath()));
	}
}
