package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.at;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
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
		for (int i = 0; i < screen.k(); i++) {
			if (screen.b(i) instanceof at && StringTable.heightFactorTitle.equals(((at) screen.b(i)).V_())) {
				((at) screen.b(i)).c("150");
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
		PropertyScreen screen = (PropertyScreen) DisplayManager.getHost().getCurrentScreen();
		android.widget.Button more = null;
		for (int slot : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			android.widget.Button b = ((AlertDialog) screen.getView()).getButton(slot);
			if (b != null && "...".equals(b.getText().toString())) {
				more = b;
			}
		}
		more.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// the storage chooser
		assertTrue(shows(org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView(), StringTable.ao));
	}

	@Test
	public void helpOpensTheCommandsHelpPage() {
		choose(MenuCommand.HELP);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(MenuCommand.HELP.getHelpUrl(), opened.getDataString());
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
