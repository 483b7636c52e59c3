package fendelor.geo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.location.LocationService;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLocationManager;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Track;

/**
 * The device's own position: a location from Android's LocationManager reaches the listeners of
 * the app's position source (LocationTracker) once the GPS is opened.
 */
@RunWith(MidletTestRunner.class)
public class LocationTrackerTest {

	private final List<GpsFix> fixes = new CopyOnWriteArrayList<GpsFix>();
	private final FixListener listener = new FixListener() {
		public void onUpdate(Track source, GpsFix fix) {
			if (fix != null) fixes.add(fix);
		}

		public int getSize2() {
			return 0;
		}
	};

	@After
	public void end() {
		Service2.getInstance().removeListener(listener);
		Service2.getInstance().close();
		Service2.instance = null;
	}

	/** Lets the main looper and the executors' threads run until the condition holds (5 s at most). */
	private static boolean await(java.util.function.BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	@Test
	public void locationFromTheLocationManagerReachesTheListeners() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Service2.instance = null;
		Service2.getInstance().addListener(listener);
		Service2.refresh(); // as "open GPS" does

		// Android starts the service the provider asks for (Robolectric only records the request).
		assertTrue(await(() -> shadowOf(app).peekNextStartedService() != null));
		Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
		final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		assertTrue(await(() -> !locations.getLocationUpdateListeners(LocationManager.GPS_PROVIDER).isEmpty()));

		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(47.2853);
		location.setLongitude(8.5655);
		location.setAltitude(480);
		location.setAccuracy(8);
		location.setTime(System.currentTimeMillis());
		Bundle extras = new Bundle();
		extras.putInt("satellites", 6);
		location.setExtras(extras);
		locations.simulateLocation(location);

		assertTrue(await(() -> !fixes.isEmpty()));
		assertEquals(47.2853, fixes.get(0).getPosition().getLatitude(), 1e-5);
		assertEquals(8.5655, fixes.get(0).getPosition().getLongitude(), 1e-5);
		assertEquals(1, Service2.getInstance().getMode()); // has a fix
	}
}
