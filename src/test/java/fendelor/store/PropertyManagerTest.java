package fendelor.store;

import static org.junit.Assert.assertEquals;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import shared.onyx.util.MenuItem2;

/**
 * A new PropertyManager reads both record stores again, as the app does after a restart.
 */
@RunWith(MidletTestRunner.class)
public class PropertyManagerTest {

  @Before
  public void appStorage() {
    MIDlet.a = RuntimeEnvironment.getApplication();
  }

  @Test
  public void changedSettingIsReadBackAfterRestart() {
    PropertyManager settings = new PropertyManager();
    settings.register("trk.navigation", "2", new MenuItem2(2, 3, 2, "Navigation", ""));
    settings.setString("trk.navigation", "1");

    PropertyManager restarted = new PropertyManager();
    assertEquals("1", restarted.getString("trk.navigation"));
    assertEquals(1, restarted.getInt("trk.navigation"));
  }
}
