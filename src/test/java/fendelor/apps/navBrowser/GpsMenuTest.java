package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.microedition.io.CommPortStandIn;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.StringItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import fendelor.geo.Service2;
import fendelor.gps.GpsDataScreen;
import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;
import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

/**
 * The GPS menu over external receivers (a replayed NMEA file, the Bluetooth and serial
 * stand-ins), reached from the main menu and tapped as a user does.
 */
@RunWith(MidletTestRunner.class)
public class GpsMenuTest {
	private static final String EPOCHS = "$GPRMC,092752.000,A,4717.1300,N,01124.2400,E,2.0,45.0,150624,,,A*55\r\n"
			+ "$GPGGA,092752.000,4717.1300,N,01124.2400,E,1,08,1.0,580.0,M,47.0,M,,*57\r\n"
			+ "$GPRMC,092753.000,A,4717.1500,N,01124.2600,E,2.0,45.0,150624,,,A*50\r\n"
			+ "$GPGGA,092753.000,4717.1500,N,01124.2600,E,1,08,1.0,745.0,M,47.0,M,,*59\r\n";

	private NavBrowser app;

	@Before
	public void start() throws Exception {
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		Service2.instance = null;
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.frame(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@After
	public void stop() throws InterruptedException {
		Thread close = new Thread(new Runnable() {
			public void run() {
				Service2.stop();
			}
		});
		close.start();
		close.join(10000);
		assertTrue("GPS close hangs", !close.isAlive());
		Service2.instance = null;
		for (Thread receiver : Thread.getAllStackTraces().keySet()) {
			if (receiver.getName().equals("GpsReceiverBase")) receiver.join(5000);
		}
	}

	private void openGpsMenu() {
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			MenuItemDef def = entry.getDef();
			if (def.getResource() == MenuCommand.GPS) {
				def.getListener().onAction(def);
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** The rows of the shown list (the GPS menu rebuilds itself on the thread of a stopping source). */
	private static String rows() {
		ListScreen list = (ListScreen) DisplayManager.getHost().getCurrentScreen();
		for (int tries = 0; ; tries++) {
			String all = "";
			try {
				for (int i = 0; i < ((ListView) list.getContentView()).getCount(); i++) all += list.getString(i) + "|";
				return all;
			} catch (IndexOutOfBoundsException changing) {
				if (tries == 100) throw changing;
				shadowOf(Looper.getMainLooper()).idle();
			}
		}
	}

	/** Lets the receiver threads and the UI run until the shown list has these rows. */
	private static void awaitRows(String expected) throws Exception {
		for (int i = 0; i < 100 && !(DisplayManager.getHost().getCurrentScreen() instanceof ListScreen && expected.equals(rows())); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
		assertEquals(expected, rows());
	}

	private static void tap(String label) {
		ListScreen list = (ListScreen) DisplayManager.getHost().getCurrentScreen();
		ListView view = (ListView) list.getContentView();
		for (int i = 0; i < view.getCount(); i++) {
			if (label.equals(list.getString(i))) {
				view.performItemClick(view.getAdapter().getView(i, null, view), i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row " + label + " in " + rows());
	}

	/** The replay of the text chosen as position source in this run (the app started with the device's own location). */
	private static File replay(String name, String nmea) throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Files.write(file.toPath(), nmea.getBytes("ISO-8859-1"));
		PropertyManager.getInstance().setString("gpsreader", "fendelor.gps.FileGpsReader@file://" + file.getAbsolutePath());
		return file;
	}

	private static final String OFF = StringTable.openGpsLabel + "|" + StringTable.searchGpsLabel + "|";
	private static final String ON = StringTable.closeGpsLabel + "|" + StringTable.showGpsLabel + "|"
			+ StringTable.searchGpsLabel + "|";

	@Test
	public void openedGpsShowsItsDataWithTheHeightOfEachFix() throws Exception {
		replay("walk.nmea", EPOCHS);
		openGpsMenu();
		awaitRows(OFF);
		tap(StringTable.openGpsLabel);
		awaitRows(ON);

		tap(StringTable.showGpsLabel);
		GpsDataScreen data = (GpsDataScreen) DisplayManager.getHost().getCurrentScreen();
		// the replay loops: each shown fix has the height of its own time (RMC ahead of GGA)
		for (int shown = 0; shown < 3; shown++) {
			idle(18);
			String rows = "";
			// past the first fix, whose RMC came before any GGA: its height is not known
			for (int wait = 0; wait < 100 && (rows.isEmpty() || rows.contains("Höhe=-1")); wait++) {
				idle(1);
				rows = "";
				for (int i = 0; i < data.size(); i++) rows += ((StringItem) data.get(i)).getLabel() + "=" + ((StringItem) data.get(i)).getText() + "|";
			}
			assertTrue(rows, rows.matches("Länge:=11:24:1\\d\\|Breite:=47:17:0(7\\|Höhe=580|9\\|Höhe=745)\\.0m\\|"
					+ "Gesw\\.=3\\.70\\d+km\\|Sat\\.=8\\|Präzision=5\\.0m\\|"));
		}
	}

	@Test
	public void aDamagedSentenceClosesTheReceiverWhichOpensAndClosesAgain() throws Exception {
		File walk = replay("damaged.nmea", EPOCHS.replace("*59", "*00"));
		openGpsMenu();
		tap(StringTable.openGpsLabel);
		// the damaged GGA stops the source and the menu offers to open it again
		awaitRows(OFF);
		Files.write(walk.toPath(), EPOCHS.getBytes("ISO-8859-1"));
		tap(StringTable.openGpsLabel);
		awaitRows(ON);
		tap(StringTable.closeGpsLabel);
		awaitRows(OFF);
	}

	/** Waits until the source is closed: the GPS menu left stays gone, the map in front. */
	private static void assertGoneOnceClosed(ListScreen gps) throws Exception {
		for (int i = 0; i < 100 && Service2.isSupported(Service2.getInstance().getMode()); i++) idle(1);
		idle(5);
		assertFalse(gps.isShown());
		assertSame(DisplayManager.getInstance().canvas, DisplayManager.getHost().getCurrentScreen());
	}

	/** "GPS schließen", then "Zurück" while "Bitte warten..." shows: the menu stays gone when the closing ends. */
	@Test
	public void aGpsMenuLeftWhileTheGpsClosesStaysGone() throws Exception {
		replay("walk.nmea", EPOCHS);
		openGpsMenu();
		tap(StringTable.openGpsLabel);
		awaitRows(ON);
		ListScreen gps = (ListScreen) DisplayManager.getHost().getCurrentScreen();
		ListView rows = (ListView) gps.getContentView();
		rows.performItemClick(rows.getAdapter().getView(0, null, rows), 0, 0);
		MenusAndSettingsTest.find(((AlertDialog) gps.getView()).getWindow().getDecorView(), StringTable.backLabel).performClick();
		assertGoneOnceClosed(gps);
	}

	/** "GPS öffnen", then "Zurück": the menu stays gone when the replayed track ends and the source stops. */
	@Test
	public void aGpsMenuLeftStaysGoneWhenTheSourceStops() throws Exception {
		replay("walk.trk", EPOCHS);
		openGpsMenu();
		tap(StringTable.openGpsLabel);
		ListScreen gps = (ListScreen) DisplayManager.getHost().getCurrentScreen();
		MenusAndSettingsTest.find(((AlertDialog) gps.getView()).getWindow().getDecorView(), StringTable.backLabel).performClick();
		for (int i = 0; i < 100 && !Service2.isSupported(Service2.getInstance().getMode()); i++) idle(1);
		assertGoneOnceClosed(gps);
	}

	@Test
	public void aReceiverPickedBySearchIsUsedAtOnce() throws Exception {
		javax.a.e.register("001122334455", "GPS 55", "$GPRMC,092752.000,A,4600.0000,N,00800.0000,E,2.0,45.0,150624,,,A*58\r\n");
		javax.a.e.register("0011223344AA", "GPS AA", "$GPRMC,092752.000,A,4630.0000,N,00830.0000,E,2.0,45.0,150624,,,A*58\r\n");
		replay("walk.nmea", EPOCHS);
		openGpsMenu();
		tap(StringTable.openGpsLabel);
		awaitRows(ON);
		tap(StringTable.closeGpsLabel);
		awaitRows(OFF);

		// with a receiver stored, the search still lists every receiver found
		tap(StringTable.searchGpsLabel);
		awaitRows("GPS 55|GPS AA|");
		tap("GPS AA");
		for (int i = 0; i < 40 && Service2.getInstance().getLastFix().getPosition().getLatitude() > 47; i++) idle(1);
		assertEquals(46.5, Service2.getInstance().getLastFix().getPosition().getLatitude(), 1e-9);
		assertTrue(PropertyManager.getInstance().getString("gpsreader").startsWith("fendelor.bluetooth.BtGpsReader@btspp://0011223344AA:1"));
	}

	@Test
	public void aSerialReceiverIsStartedAndFeedsThePosition() throws Exception {
		CommPortStandIn.attach("COM1", EPOCHS);
		PropertyManager.getInstance().setString("gpsreader", "fendelor.gps.SerialGpsReader@comm:COM1;baudrate=4800");
		openGpsMenu();
		tap(StringTable.openGpsLabel);
		for (int i = 0; i < 40 && Service2.getInstance().getLastFix() == null; i++) idle(1);
		GpsFix fix = Service2.getInstance().getLastFix();
		assertEquals(47.285833, fix.getPosition().getLatitude(), 1e-6);
		assertEquals(745f, fix.getPosition().getAltitude(), 0f);
		assertTrue(CommPortStandIn.written("COM1").startsWith("$STA\r\n"));
		// the receiver falls silent at the end of its text: the source stops
		awaitRows(OFF);
	}

	private static void idle(int times) throws Exception {
		for (int i = 0; i < times; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(50);
		}
	}
}
