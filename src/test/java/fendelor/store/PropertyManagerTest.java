package fendelor.store;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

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

  @Test
  public void settingsWithoutADefinitionAreSortedByKey() {
    PropertyManager settings = new PropertyManager();
    for (String key : new String[] { "sort.c", "sort.a", "sort.d", "sort.b" })
      settings.setString(key, "1");

    List<String> sorted = new ArrayList<>();
    for (Enumeration<String> keys = settings.getSortedKeys(); keys.hasMoreElements();) {
      String key = keys.nextElement();
      if (key.startsWith("sort."))
        sorted.add(key);
    }
    assertEquals(Arrays.asList("sort.a", "sort.b", "sort.c", "sort.d"), sorted);
  }
}
