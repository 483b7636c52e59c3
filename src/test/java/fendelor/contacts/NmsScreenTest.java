package fendelor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.ui.DisplayManager;

/**
 * The running app receives messages from its start on; NMS_A of the main menu lists them.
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
    NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    // As the splash does once painted: menu, plug-ins, main canvas.
    app.run();
    shadowOf(Looper.getMainLooper()).idle();
    new NmsMessage(NmsMessage.TEMPLATE, null, null, "Bin unterwegs", null).save();
    NmsService.getInstance().sendRequest(new NmsMessage(0, null, "+4917012345", "Treffpunkt Hütte", null));

    for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
      MenuItemDef def = entry.getDef();
      if (def.getResource() == MenuCommand.NMS_A) {
        def.getListener().onAction(def);
      }
    }
    NmsScreen screen = NmsScreen.getInstance();
    // The first load lists the template; the pending check then stores the received message and
    // loads again.
    for (int wait = 0; wait < 500 && screen.g() < 2; wait++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(2, screen.g());
    assertSame(screen, DisplayManager.getHost().a());
  }
}
