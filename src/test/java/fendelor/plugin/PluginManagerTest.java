package fendelor.plugin;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fendelor.store.PropertyManager;

/**
 * A plug-in whose setting ext.&lt;name&gt; is off is not loaded, neither at the start nor on a
 * later request; one whose start fails is switched off for the next start.
 */
@RunWith(MidletTestRunner.class)
public class PluginManagerTest {

	private int starts;

	@Before
	public void appStorage() {
		MIDlet.a = RuntimeEnvironment.getApplication();
	}

	private PluginManager.ExtPlugin load(String name, final boolean fails) {
		return new PluginManager.ExtPlugin(name, true, true) {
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
	public void pluginSwitchedOffBySettingIsNotLoaded() {
		PropertyManager.getInstance().putValue("ext.Overlays", "false");
		load("Overlays", false).run();
		assertEquals(0, starts);

		PropertyManager.getInstance().putValue("ext.Overlays", "true");
		load("Overlays", false).run();
		assertEquals(1, starts);
	}

	@Test
	public void pluginFailingToStartIsSwitchedOffForTheNextStart() {
		load("Sync", true);
		assertEquals("false", PropertyManager.getInstance().getValue("ext.Sync"));
		load("Sync", false);
		assertEquals(1, starts);
	}
}
