package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToneGenerator;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.ToneGenerator;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import fendelor.apps.common.AppContext;
import fendelor.geo.IntervalTimer;
import fendelor.gps.GpsMenuScreen;
import fendelor.store.PropertyManager;
import fendelor.store.PropertyScreen;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperationRegistry;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

@RunWith(MidletTestRunner.class)
public class NavBrowserTest {

	private NavBrowser app;

	@Before
	public void start() throws Exception {
		// Fresh settings: each test has its own files, the settings object would keep the record
		// ids of the last test's store.
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.frame(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Chooses the command's entry in the main menu, as a tap on it does. */
	private void choose(MenuCommand command) {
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

	@Test
	public void startsAndOpensTheGpsScreenFromTheMainMenu() {
		assertSame(app, AppContext.getApp());
		assertTrue(app.isRunning());
		choose(MenuCommand.GPS);
		assertSame(GpsMenuScreen.getCurrent(), DisplayManager.getHost().getCurrentScreen());
	}

	@Test
	public void mapBringsTheMainCanvasForward() {
		choose(MenuCommand.GPS);
		choose(MenuCommand.MAP);
		assertSame(DisplayManager.getInstance().canvas, DisplayManager.getHost().getCurrentScreen());
	}

	@Test
	public void settingChangedInThePropertiesScreenSurvivesARestart() throws Exception {
		choose(MenuCommand.PROPERTIES);
		PropertyScreen screen = (PropertyScreen) DisplayManager.getHost().getCurrentScreen();
		for (int i = 0; i < screen.size(); i++) {
			if (screen.get(i) instanceof TextField && StringTable.heightFactorTitle.equals(((TextField) screen.get(i)).getLabel())) {
				((TextField) screen.get(i)).setString("150");
			}
		}
		((AlertDialog) screen.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		start(); // a new process: the settings are read from the stores again
		assertEquals("150", PropertyManager.getInstance().getString("prop_3d_heightfactor"));
	}

	@Test
	public void aFreshStartLeavesAnAppFolderWhichTheFolderSettingChoosesAgain() throws Exception {
		String folder = fendelor.store.MapStorage.getInstance().getAppDir();
		assertTrue(folder.endsWith("/navbr/"));
		assertTrue(new java.io.File(javax.microedition.io.file.UriUtil.toAbsolutePath(folder)).isDirectory());
		assertTrue(app.getDefaultDirectory("tracks").startsWith(folder));
		choose(MenuCommand.PROPERTIES);
		press((AlertDialog) ((PropertyScreen) DisplayManager.getHost().getCurrentScreen()).getView(), "...");
		// the storage chooser
		assertTrue(shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), StringTable.ao));
		// a stored folder that is gone (a card taken out) is chosen again at the next start
		PropertyManager.getInstance().setString("app", "file:///gone/navbr/");
		start();
		assertEquals(folder, fendelor.store.MapStorage.getInstance().getAppDir());
	}

	/**
	 * A device with a card (a folder on another file system, mounted in the storage as "extSdCard")
	 * whose app folder is gone: the start asks for the storage and makes the folder on the one
	 * chosen; "..." then lists that folder, and choosing the card offers to move the maps there.
	 */
	@Test
	public void theFolderSettingOffersToMoveTheMapsToTheCardInTheSameRun() throws Exception {
		java.io.File storage = android.os.Environment.getExternalStorageDirectory();
		java.io.File card = new java.io.File("/dev/shm/card-" + System.nanoTime());
		card.mkdirs();
		java.nio.file.Files.createSymbolicLink(new java.io.File(storage, "extSdCard").toPath(), card.toPath());
		try {
			deleteTree(new java.io.File(storage, "navbr"));
			start();
			MenusAndSettingsTest.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label(storage));
			choose(MenuCommand.PROPERTIES);
			press((AlertDialog) ((PropertyScreen) DisplayManager.getHost().getCurrentScreen()).getView(), "...");
			MenusAndSettingsTest.tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label(card));
			// "Bitte bestätigen": its OK button goes on
			press((AlertDialog) ShadowDialog.getLatestDialog(), StringTable.ok);
			View offer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
			assertTrue(shows(offer, StringTable.wk[0] + " " + StringTable.wk[2]));
			assertTrue(shows(offer, StringTable.wi[0]));
		} finally {
			deleteTree(card);
		}
	}

	/** The storage chooser's row of the storage: its size is shown in whole GB above 1 GB. */
	static String label(java.io.File storage) {
		long size = storage.getTotalSpace();
		return size > 1000000000 ? StringTable.h + " (" + (size / 1000000000) + "GB) " : StringTable.h;
	}

	/** Taps the dialog's button with the label. */
	private static void press(AlertDialog dialog, String label) {
		for (int slot : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			android.widget.Button b = dialog.getButton(slot);
			if (b != null && label.equals(b.getText().toString())) {
				b.performClick();
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no button " + label);
	}

	static void deleteTree(java.io.File f) {
		java.io.File[] children = f.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		f.delete();
	}

	@Test
	public void theFirstStartWritesNavInfoIntoTheAppFolders() throws Exception {
		for (String folder : new String[] { app.readSetting("app"), app.getString("app") }) {
			String info = new String(java.nio.file.Files.readAllBytes(new java.io.File(
					javax.microedition.io.file.UriUtil.toAbsolutePath(folder), "navbr.info").toPath()), "UTF-8");
			assertTrue(info, info.startsWith("deviceid=") && info.contains("applicationid="));
		}
		assertEquals(6, PropertyManager.getInstance().getInt("navbr.info version"));
	}

	@Test
	public void mainMenuShowsItsEntries() {
		MenuEntry first = app.getColors().getMenu().getEntries().get(0);
		assertTrue(shows(app.getWindow().getDecorView(), first.getDef().getLabel()));
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return v.isShown();
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void startRegistersMapAndTrackCommands() {
		assertTrue(TrackOperationRegistry.findOperations(app, TrackMenuType.OpenTrackMenu).length > 0);
		boolean openMap = false;
		for (shared.onyx.util.MenuEntry e : app.getStorage().getChildren()) {
			openMap |= e.getCommandItem() == MenuCommand.OPEN_MAP1;
		}
		assertTrue(openMap);
	}

	@Test
	public void registeredTimersTickUntilUnregistered() throws InterruptedException {
		// IntervalTimer reads the wall clock, which idling the looper does not move: real time
		// passes, shortened by the time scale (1 s is 50 ms).
		final int[] ticks = { 0 };
		IntervalTimer.timeScale = 20;
		try {
			IntervalTimer timer = new IntervalTimer(1) {
				@Override
				protected void onTick() {
					ticks[0]++;
				}
			};
			timer.start();
			app.getListeners().register(timer);
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertEquals(1, ticks[0]);
			app.getListeners().unregister(timer);
			Thread.sleep(60);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertEquals(1, ticks[0]);
		} finally {
			IntervalTimer.timeScale = 1;
		}
	}

	@Test
	public void whistlePlaysTheAlarmTone() {
		ShadowToneGenerator.reset();
		choose(MenuCommand.WHISTLE);
		assertEquals(ToneGenerator.TONE_CDMA_EMERGENCY_RINGBACK, ShadowToneGenerator.getPlayedTones().get(0).type());
	}

	@Test
	public void exitStopsAndFinishes() {
		choose(MenuCommand.EXIT);
		assertTrue(app.isFinishing());
		assertTrue(!app.isRunning());
	}
}
