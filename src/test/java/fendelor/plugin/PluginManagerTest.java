package fendelor.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.plugin.map.MapPlugin;
import fendelor.store.PropertyManager;

/**
 * A plug-in whose setting ext.&lt;name&gt; is off is not loaded at the start; one whose start
 * fails is switched off for the next start.
 */
@RunWith(MidletTestRunner.class)
public class PluginManagerTest {

	private int starts;

	@Before
	public void appStorage() {
		MIDlet.a = RuntimeEnvironment.getApplication();
		MapPlugin.stop(null);
	}

	private void startApp() {
		// The start as the splash ends it once painted: menu, plug-ins, main canvas.
		Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get().run();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private PluginManager.ExtPlugin load(String name, final boolean fails) {
		return new PluginManager.ExtPlugin(name, true, false) {
			@Override
			public void initialize() throws Exception {
				starts++;
				if (fails) {
					throw new IllegalStateException("start failed");
				}
			}
		};
	}

	@Test
	public void pluginSwitchedOffBySettingIsNotLoadedAtTheStart() {
		PropertyManager.getInstance().putValue("ext." + MapPlugin.name(), "false");
		try {
			startApp();
			assertNull(MapPlugin.getCallback());
		} finally {
			PropertyManager.getInstance().putValue("ext." + MapPlugin.name(), "true");
		}
	}

	@Test
	public void pluginOffByDefaultIsNotStartedWithoutItsSetting() {
		new PluginManager.ExtPlugin("OffByDefault", false, false) {
			@Override
			public void initialize() {
				starts++;
			}
		};
		assertEquals(0, starts);
	}

	@Test
	public void pluginFailingToStartIsSwitchedOffForTheNextStart() {
		startApp();
		load("Sync", true);
		assertEquals("false", PropertyManager.getInstance().getValue("ext.Sync"));
		load("Sync", false);
		assertEquals(1, starts);
	}
}
