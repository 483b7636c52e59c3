package fendelor.apps.navBrowser;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fendelor.geo.Service2;
import fendelor.gps.GpsMenuScreen;
import fendelor.store.PropertyManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

/**
 * Test helper: starts the app as the launcher does, replays an NMEA walk as the position source
 * (the "gpsreader" setting, opened from the GPS menu) and records it with RECORD_TRACK.
 */
public class Recording {

	public final NavBrowser app;

	public Recording() {
		// As in a fresh process: each test has its own files, the settings object would keep the
		// record ids of the last test's store; what registers settings once registers them again.
		freshSettings();
		fendelor.navigation3.TrackManagementDialog.resetFilters();
		fendelor.stats.StatisticManagerImpl.shutdown();
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.frame(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Chooses the command's entry in the main menu, as a tap on it does. */
	public void choose(MenuCommand command) {
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			MenuItemDef def = entry.getDef();
			if (def.getResource() == command) {
				def.getListener().onAction(def);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no menu entry for " + command.getLabel());
	}

	private static String sentence(String body) {
		int sum = 0;
		for (int i = 0; i < body.length(); i++) {
			sum ^= body.charAt(i);
		}
		return "$" + body + String.format("*%02X\r\n", sum);
	}

	/**
	 * Makes the file the position source and opens it from the GPS menu. The ride goes north 25 m
	 * a fix, a second apart, at the given speed in knots, from 655 m climbing the given metres a
	 * fix; it replays at about a fix a second.
	 */
	public void replay(File nmea, float[] knots, int climb) throws Exception {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < knots.length; i++) {
			int t = 9 * 3600 + i;
			String time = String.format(Locale.ROOT, "%02d%02d%02d.000", t / 3600, t / 60 % 60, t % 60);
			String lat = String.format(Locale.ROOT, "47%07.4f", 17.0 + i * 25 / 1852.0);
			s.append(sentence("GPGGA," + time + "," + lat + ",N,01100.0000,E,1,08,1.0," + (655 + climb * i) + ".0,M,,M,,"));
			s.append(sentence("GPRMC," + time + ",A," + lat + ",N,01100.0000,E," + knots[i] + ",0.0,150624,,,A"));
			// the rest of a receiver's second: about a second of replay
			s.append(sentence("GPGSA,A,3,01,02,12,14,15,17,22,24,,,,,1.8,1.0,1.5"));
			for (int k = 1; k <= 3; k++) {
				s.append(sentence("GPGSV,3," + k + ",09,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45"));
			}
		}
		FileOutputStream out = new FileOutputStream(nmea);
		out.write(s.toString().getBytes("US-ASCII"));
		out.close();
		PropertyManager.getInstance().setString("gpsreader", "fendelor.gps.FileGpsReader@file://" + nmea.getAbsolutePath());
		Service2.instance = null;
		choose(MenuCommand.GPS);
		GpsMenuScreen.getCurrent().openGps();
	}

	/** Waits (up to 20 s) until the recording has the points. */
	public void waitForPoints(int points) throws InterruptedException {
		for (int i = 0; i < 200 && app.getScreenController().getCurrentScreen().getPointCount() < points; i++) {
			Thread.sleep(100);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Stops a recording left on, closes the position source and forgets the file. */
	public void end() {
		app.getScreenController().closeTrack();
		Service2.stop();
		Service2.instance = null;
		PropertyManager.getInstance().setString("gpsreader", "");
		freshSettings();
	}

	/** As in a fresh process: the next test's settings are read from its own files. */
	private static void freshSettings() {
		try {
			java.lang.reflect.Field settings = PropertyManager.class.getDeclaredField("instance");
			settings.setAccessible(true);
			settings.set(null, null);
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** The text of the statistics tile titled so, on the page shown in the widget area. */
	public static String tile(View page, String title) {
		if (page instanceof TextView && title.equals(((TextView) page).getText().toString())) {
			return ((javax.microedition.ui.LabelView) ((ViewGroup) page.getParent()).getChildAt(0)).getText();
		}
		for (int i = 0; page instanceof ViewGroup && i < ((ViewGroup) page).getChildCount(); i++) {
			String found = tile(((ViewGroup) page).getChildAt(i), title);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
