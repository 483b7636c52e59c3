package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import app.map2.MapScreenHost;
import app.map3.LayerMenuTest;
import fendelor.store.MapStorage;
import shared.onyx.track.Track;

/**
 * The tracks the host shows (TrackScreens), reached through the URLs the app is opened with.
 */
@RunWith(MidletTestRunner.class)
public class TrackScreensTest {

	private NavBrowser start(String url) throws Exception {
		// fresh settings: the settings object would keep the record ids of the last test's store
		java.lang.reflect.Field settings = fendelor.store.PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		Intent intent = url != null ? new Intent(Intent.ACTION_VIEW, Uri.parse(url)) : new Intent(Intent.ACTION_MAIN);
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, intent).setup().get();
		app.run();
		idle();
		return app;
	}

	private static void idle() throws Exception {
		for (int i = 0; i < 10; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(25);
		}
	}

	@Test
	public void aTrackFileOpenedFromAnotherAppIsShownOnTheMap() throws Exception {
		NavBrowser app = start(null);
		// a map around the track: one OSM level in the maps folder
		File atlas = new File(app.getPath("maps").replaceFirst("^file:/*", "/"), "Screens");
		new File(atlas, "z12").mkdirs();
		Files.write(new File(atlas, "atlas.mf").toPath(),
				"MapNickName=Screens\nVersion=5\nmapType0=z12\nmapName0=Screens12\n".getBytes("ISO-8859-1"));
		int size = 256 << 12;
		Files.write(new File(atlas, "z12/map.mf").toPath(), ("MapNickName=Screens12\nVersion=5\nMapWidth=" + size
				+ "\nMapHeight=" + size + "\nRefSection0=0,0,85.0511,-180," + size + ",0,85.0511,179.9999," + size + ","
				+ size + ",-85.0511,179.9999\nMapName=Screens12\nMapPrefix=\nMapPath=\nProjection=OSM,12\nTiledColumns="
				+ (1 << 12) + "\nTiledRows=" + (1 << 12) + "\nTiledWidth=256\nTiledHeight=256\n").getBytes("ISO-8859-1"));
		File net = new File(app.getPath("net").replaceFirst("^file:/*", "/"));
		net.mkdirs();
		Files.write(new File(net, "@files").toPath(), "@files\n".getBytes("ISO-8859-1"));
		LayerMenuTest.showMap(app, "Screens");

		File gpx = new File(RuntimeEnvironment.getApplication().getCacheDir(), "hike.gpx");
		Files.write(gpx.toPath(), ("<?xml version=\"1.0\"?>\n<gpx><trk><trkseg><trkpt lat=\"47.1\" lon=\"11.1\"/>"
				+ "<trkpt lat=\"47.11\" lon=\"11.1\"/></trkseg></trk></gpx>\n").getBytes("UTF-8"));
		app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.fromFile(gpx)));
		idle();
		Track shown = app.getScreenController().getNextScreen();
		assertEquals(2, shown.getPointCount());
		assertSame(shown, MapScreenHost.get(app).getMap().getSelection());
		MapScreenHost.get(app).getMap().stop();
	}

	@Test
	public void aGeoUrlSetsTheRouteToItsPoint() throws Exception {
		NavBrowser app = start("geo:47.2692,11.4041?q=Innsbruck");
		Track route = app.getScreenController().getPreviousScreen();
		assertEquals(47.2692, route.getLastPoint().getLatitude(), 1e-6);
		assertEquals(11.4041, route.getLastPoint().getLongitude(), 1e-6);
		// the target is the route's navigation waypoint
		assertEquals(1, route.getWaypointCount());
		shared.onyx.poi.Poi target = shared.onyx.track.TrackOverlayItem.obtain(route, route.getWaypoint(0));
		assertEquals(47.2692, target.getAnchor().getPoint().getLatitude(), 1e-6);
		assertEquals(fendelor.navigation.NavIcons.none.getKey(), target.getDetails().getPoint().getKey());
	}

	@Test
	@Config(qualifiers = "w340dp") // bit 0x10 of the screen width loads the waypoint plug-in, whose checker raises the alerts
	public void theTargetShowsItsDistanceAsTheWalkNearsItAndANewTargetReplacesTheOld() throws Exception {
		Recording run = new Recording();
		// a first target, 4 km east of the walk
		run.app.onNewIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.286,11.05")));
		idle();
		// SET_TARGET at the map's position: 300 m north of where the walk starts (the map opens at
		// the centre of the area its atlas.mf gives)
		WorldMap.show(run.app, "10.99,47.276,11.01,47.296");
		idle();
		try {
			run.choose(shared.onyx.util.MenuCommand.SET_TARGET);
			idle();
			float[] knots = new float[30];
			java.util.Arrays.fill(knots, 48.6f); // 25 m a second, north
			run.replay(new File(RuntimeEnvironment.getApplication().getCacheDir(), "towards.nmea"), knots, 0);
			int distance = -1;
			for (int i = 0; i < 150 && distance < 0; i++) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(100);
				distance = distanceShown(run.app.getWindow().getDecorView());
			}
			assertEquals(true, distance >= 0 && distance < 300);
		} finally {
			run.end();
			MapScreenHost.get(run.app).getMap().stop();
			WorldMap.remove(run.app);
		}
	}

	/** The distance (m) the target's alert shows, or -1. */
	private static int distanceShown(android.view.View v) {
		if (v instanceof android.widget.TextView && v.isShown() && ((android.widget.TextView) v).getText().toString().matches("\\d+0m")) {
			String text = ((android.widget.TextView) v).getText().toString();
			return Integer.parseInt(text.substring(0, text.length() - 1));
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			int found = distanceShown(((android.view.ViewGroup) v).getChildAt(i));
			if (found >= 0) {
				return found;
			}
		}
		return -1;
	}
}
