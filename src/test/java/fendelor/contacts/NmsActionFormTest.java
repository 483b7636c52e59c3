package fendelor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

import shared.onyx.geo.Coordinate;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.ui.ValueHolder;

@RunWith(MidletTestRunner.class)
public class NmsActionFormTest {

  @After
  public void closeService() {
    NmsService.close();
    NmsService.clearInstance();
    NmsScreen.clearInstance();
  }

  @Test
  public void sosMessageCarriesCurrentPosition() throws Exception {
    // The running app: its NMS plug-in starts the message service.
    NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    app.run();
    shadowOf(Looper.getMainLooper()).idle();
    NmsMessage sos = new NmsMessage(NmsMessage.SOS | NmsMessage.TEMPLATE, null, "+4917012345", "Hilfe!", null);

    NmsActionForm form = NmsActionForm.createFor(new ValueHolder() {}, new Coordinate(47.25, 11.5, -1));
    form.setMessage(sos);
    form.commandAction(NmsActionForm.sendCommand, form);

    NmsMessage[] received = null;
    for (int wait = 0; wait < 500 && (received = NmsMessage.fetchPending()) == null; wait++) {
      Thread.sleep(10);
    }
    assertTrue(received[0].isSos());
    assertEquals("Hilfe!", received[0].name);
    assertEquals(47.25, received[0].getAttachment().elementAt(0).latitude, 0);
    assertEquals(11.5, received[0].getAttachment().elementAt(0).longitude, 0);
  }
}
