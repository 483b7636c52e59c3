package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.common.AppContext;
import fendelor.geo.IntervalTimer;
import fendelor.gps.GpsMenuScreen;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

@RunWith(MidletTestRunner.class)
public class NavBrowserTest {

	private NavBrowser app;

	@Before
	public void start() {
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
	public void helpOpensTheCommandsHelpPage() {
		choose(MenuCommand.HELP);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(MenuCommand.HELP.getHelpUrl(), opened.getDataString());
	}

	@Test
	public void registeredTimersTickUntilUnregistered() {
		final int[] ticks = { 0 };
		IntervalTimer timer = new IntervalTimer(1) {
			@Override
			protected void onTick() {
				ticks[0]++;
			}
		};
		timer.start();
		app.getListeners().register(timer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1050));
		assertEquals(1, ticks[0]);
		app.getListeners().unregister(timer);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(1, ticks[0]);
	}

	@Test
	public void exitStopsAndFinishes() {
		choose(MenuCommand.EXIT);
		assertTrue(app.isFinishing());
		assertTrue(!app.isRunning());
	}
}
