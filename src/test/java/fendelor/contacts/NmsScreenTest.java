package fendelor.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.os.Looper;

import fendelor.map.atlas.MapDescriptor2;

/**
 * Needs the display set up as far as DisplayManager.getHost() needs it.
 */
@RunWith(MidletTestRunner.class)
public class NmsScreenTest {

  @After
  public void closeService() {
    NmsService.close();
    NmsService.clearInstance();
    NmsScreen.clearInstance();
  }

  @Test
  public void receivedMessageShowsInList() throws Exception {
    MIDlet.a = Robolectric.buildActivity(Activity.class).setup().get();
    javax.b.c.install();
    NmsService service = new NmsService(null) {};
    service.start();
    new NmsMessage(NmsMessage.TEMPLATE, null, null, "Bin unterwegs", null).save();
    service.sendRequest(new NmsMessage(0, null, "+4917012345", "Treffpunkt Hütte", null));

    NmsScreen screen = new NmsScreen() {
      @Override
      public boolean attachMap(MapDescriptor2 map, NmsMessage message) {
        return false;
      }

      @Override
      public void returnToMain() {
      }

      @Override
      public MapDescriptor2 currentMap() {
        return null;
      }
    };
    screen.showHome();
    // The first load lists the template; the pending check then stores the received message and
    // loads again.
    for (int wait = 0; wait < 500 && screen.g() < 2; wait++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(2, screen.g());
  }
}
