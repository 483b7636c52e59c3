package fendelor.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import javax.microedition.location.LocationService;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Command;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowDialog;

import app.map2.MapScreenHost;
import shared.onyx.geo.Coordinate;

import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.geo.Service2;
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
    for (int wait = 0; wait < 500 && screen.size() < 2; wait++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    assertEquals(2, screen.size());
    assertSame(screen, DisplayManager.getHost().getCurrentScreen());
  }

  /**
   * A fresh install (started once, which makes its folders) with two atlases copied into its maps
   * folder and started again: a received message with positions offers both for its map.
   */
  @Test
  public void aReceivedMessageWithPositionsOpensOnAChosenMapWithThem() throws Exception {
    // fresh settings (a fresh install): the settings object would keep the last test's folders
    java.lang.reflect.Field settings = fendelor.store.PropertyManager.class.getDeclaredField("instance");
    settings.setAccessible(true);
    settings.set(null, null);
    NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    app.run();
    shadowOf(Looper.getMainLooper()).idle();
    // one OSM level covering the world, the map offered for the message, and another atlas
    File maps = new File(app.getPath("maps").replaceFirst("^file:/*", "/"));
    File atlas = writeWorld(maps, "Welt");
    File other = writeWorld(maps, "Erde");
    app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    app.run();
    // the start loads the maps folder's atlases
    fendelor.apps.navBrowser.StartApp.awaitMaps();
    NmsMessage.Attachment at = new NmsMessage.Attachment();
    at.add(new Coordinate(47.25, 11.5, -1));
    at.add(new Coordinate(47.5, 12.0, -1));
    at.add(new Coordinate(47.1, 11.3, -1));
    NmsService.getInstance().sendRequest(new NmsMessage(0, null, "+4917012345", "Treffpunkt", at));

    for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
      MenuItemDef def = entry.getDef();
      if (def.getResource() == MenuCommand.NMS_A) {
        def.getListener().onAction(def);
        // the tapped entry closes the menu (MenuList.closeAndNotify)
        app.hideAll();
      }
    }
    NmsScreen screen = NmsScreen.getInstance();
    for (int wait = 0; wait < 500 && (screen.size() == 0 || !"Treffpunkt".equals(screen.getString(0))); wait++) {
      shadowOf(Looper.getMainLooper()).idle();
      Thread.sleep(10);
    }
    ListView rows = (ListView) screen.getContentView();
    shadowOf(rows).populateItems();
    rows.performItemClick(rows.getChildAt(0), 0, 0);
    for (int wait = 0; wait < 100 && !shows(ShadowDialog.getLatestDialog(), "Welt"); wait++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    assertTrue(shows(ShadowDialog.getLatestDialog(), "Erde"));
    ListView maps2 = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
    shadowOf(maps2).populateItems();
    for (int i = 0; i < maps2.getChildCount(); i++) {
      if (find(maps2.getChildAt(i), TextView.class, "Welt") != null) {
        maps2.performItemClick(maps2.getChildAt(i), i, 0);
      }
    }
    for (int wait = 0; wait < 100 && app.getScreenController().getNextScreen() == null; wait++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
      Thread.sleep(10);
    }
    assertEquals("Treffpunkt", app.getScreenController().getNextScreen().getDisplayName());
    // every position of the message is a point of the track
    assertEquals(3, app.getScreenController().getNextScreen().getPointCount());
    assertEquals(47.5, app.getScreenController().getNextScreen().getPoint(1).getLatitude(), 1e-6);
    assertEquals("Welt", app.getMapController().getPosition().getName());
    MapScreenHost.get(app).getMap().stop();
    // the maps folder outlives the test
    for (File dir : new File[] { atlas, other }) {
      new File(dir, "z12/map.mf").delete();
      new File(dir, "z12").delete();
      new File(dir, "atlas.mf").delete();
      dir.delete();
    }
  }

  /** An atlas of one OSM level covering the world. */
  private static File writeWorld(File maps, String name) throws Exception {
    File atlas = new File(maps, name);
    new File(atlas, "z12").mkdirs();
    Files.write(new File(atlas, "atlas.mf").toPath(),
        ("MapNickName=" + name + "\nVersion=5\nmapType0=z12\nmapName0=" + name + "12\n").getBytes("ISO-8859-1"));
    int size = 256 << 12;
    Files.write(new File(atlas, "z12/map.mf").toPath(), ("MapNickName=" + name + "12\nVersion=5\nMapWidth=" + size
        + "\nMapHeight=" + size + "\nRefSection0=0,0,85.0511,-180," + size + ",0,85.0511,179.9999," + size + ","
        + size + ",-85.0511,179.9999\nMapName=" + name + "12\nMapPrefix=\nMapPath=\nProjection=OSM,12\nTiledColumns="
        + (1 << 12) + "\nTiledRows=" + (1 << 12) + "\nTiledWidth=256\nTiledHeight=256\n").getBytes("ISO-8859-1"));
    return atlas;
  }

  @Test
  public void anSosFromTheMenuCarriesThePositionAndMessagesAreDeletedOneAndAll() throws Exception {
    NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    app.run();
    shadowOf(Looper.getMainLooper()).idle();
    new NmsMessage(NmsMessage.SOS | NmsMessage.TEMPLATE, null, "+4917012345", "Hilfe!", null).save();
    // the device's position, from Android's location manager once the GPS is opened
    shadowOf(app.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
    Service2.instance = null;
    Service2.refresh();
    for (int wait = 0; wait < 100 && shadowOf(app).peekNextStartedService() == null; wait++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    }
    Robolectric.buildService(LocationService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
    Location location = new Location(LocationManager.GPS_PROVIDER);
    location.setLatitude(47.2853);
    location.setLongitude(8.5655);
    location.setAccuracy(8);
    location.setTime(System.currentTimeMillis());
    Bundle extras = new Bundle();
    extras.putInt("satellites", 6);
    location.setExtras(extras);
    for (int wait = 0; wait < 100 && (Service2.getInstance().getLastFix() == null
        || !Service2.getInstance().getLastFix().isFixed()); wait++) {
      shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
      Thread.sleep(20);
    }

    try {
      NmsScreen screen = open(app, MenuCommand.NMS_SOS, () -> true);
      int template = indexOf(NmsMessage.load(100), true);
      rowsOf(screen).performItemClick(rowsOf(screen).getChildAt(template), template, 0);
      int stored = NmsMessage.load(100).length;
      NmsActionForm form = (NmsActionForm) DisplayManager.getHost().getCurrentScreen();
      form.commandAction(NmsActionForm.sendCommand, form);
      // once sent, the form leaves to the map; the SOS comes back and is stored
      for (int wait = 0; wait < 500 && DisplayManager.getHost().getCurrentScreen() == form; wait++) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        Thread.sleep(10);
      }
      screen = open(app, MenuCommand.NMS_A, () -> NmsMessage.load(100).length > stored);
      NmsMessage[] messages = NmsMessage.load(100);
      int sos = indexOf(messages, false);
      assertEquals(47.2853, messages[sos].getAttachment().elementAt(0).latitude, 1e-5);

      screen.setSelectedIndex(sos, true);
      command(screen, "L\u00f6schen");
      assertEquals(messages.length - 1, screen.size());
      assertEquals(messages.length - 1, NmsMessage.load(100).length);
      command(screen, "Alle l\u00f6schen");
      assertEquals(0, NmsMessage.load(100).length);
    } finally {
      Service2.stop();
      Service2.instance = null;
    }
  }

  /** Taps the menu entry (the menu closes), then waits until the list shows the stored messages. */
  private static NmsScreen open(NavBrowser app, MenuCommand command, BooleanSupplier stored) throws Exception {
    for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
      if (entry.getDef().getResource() == command) {
        entry.getDef().getListener().onAction(entry.getDef());
        app.hideAll();
      }
    }
    NmsScreen screen = NmsScreen.getInstance();
    for (int wait = 0; wait < 500 && !(stored.getAsBoolean() && DisplayManager.getHost().getCurrentScreen() == screen
        && screen.size() == NmsMessage.load(100).length); wait++) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
      Thread.sleep(10);
    }
    assertEquals(NmsMessage.load(100).length, screen.size());
    return screen;
  }

  /** The last stored "Hilfe!" SOS that is a template (or a sent one), -1 if none. */
  private static int indexOf(NmsMessage[] messages, boolean template) {
    for (int i = messages.length - 1; i >= 0; i--) {
      if (messages[i].isSos() && messages[i].isPlayable() == template && "Hilfe!".equals(messages[i].name)) {
        return i;
      }
    }
    return -1;
  }

  private static ListView rowsOf(NmsScreen screen) {
    ListView rows = (ListView) screen.getContentView();
    shadowOf(rows).populateItems();
    return rows;
  }

  /** Chooses the list's command with the label, as its menu does. */
  private static void command(NmsScreen screen, String label) {
    for (Command command : screen.getCommands(0, true)) {
      if (label.equals(command.getLabel())) {
        screen.commandAction(command, screen);
        return;
      }
    }
    throw new AssertionError(label);
  }

  private static boolean shows(Dialog dialog, String text) {
    return dialog != null && find(dialog.getWindow().getDecorView(), TextView.class, text) != null;
  }

  private static <T> T find(View view, Class<T> type) {
    return find(view, type, null);
  }

  private static <T> T find(View view, Class<T> type, String text) {
    if (type.isInstance(view) && (text == null || text.equals(((TextView) view).getText().toString()))) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type, text);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
