package fendelor.contacts;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.app.AlertDialog;
import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import javax.microedition.ui.ListScreen;
import javax.microedition.ui.Command;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.ui.DisplayManager;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;

@RunWith(MidletTestRunner.class)
public class ContactsListTest {

  /** The phone's contacts: two people with a number. */
  public static class PhoneContacts extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {Data.DATA1, Data.DISPLAY_NAME, Data.MIMETYPE});
      cursor.addRow(new Object[] {"+4917012345", "Anna Berg", Phone.CONTENT_ITEM_TYPE});
      cursor.addRow(new Object[] {"+436641234567", "Karl Moser", Phone.CONTENT_ITEM_TYPE});
      return cursor;
    }

    @Override
    public String getType(Uri uri) {
      return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
      return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
      return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
      return 0;
    }
  }

  @Test
  public void recipientsComeFromPhoneContacts() {
    Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    MIDlet.a = Robolectric.buildActivity(Activity.class).setup().get();

    Vector contacts = NmsMessage.readContacts();

    NmsMessage.Contact contact = (NmsMessage.Contact) contacts.elementAt(0);
    assertEquals("Anna Berg", contact.name);
    assertEquals("+4917012345", contact.detail);
  }

  @Test
  @Config(qualifiers = "w340dp")
  public void contactsPickedInANewMessageFillItsRecipients() throws Exception {
    Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
    NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
    try {
      app.run();
      shadowOf(Looper.getMainLooper()).idle();
      for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
        MenuItemDef def = entry.getDef();
        if (def.getResource() == MenuCommand.NMS_A) {
          def.getListener().onAction(def);
        }
      }
      NmsScreen screen = NmsScreen.getInstance();
      // "new message", once the list has loaded
      for (int wait = 0; wait < 100 && !(DisplayManager.getHost().getCurrentScreen() instanceof NmsActionForm); wait++) {
        screen.commandAction(command(screen, StringTable.lt), screen);
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
      }
      NmsActionForm form = (NmsActionForm) DisplayManager.getHost().getCurrentScreen();
      tap(ShadowDialog.getLatestDialog(), "Kontakte");

      ContactsList contacts = null;
      for (int wait = 0; wait < 100 && (contacts == null || contacts.size() < 2); wait++) {
        shadowOf(Looper.getMainLooper()).idle();
        Thread.sleep(20);
        contacts = DisplayManager.getHost().getCurrentScreen() instanceof ContactsList ? (ContactsList) DisplayManager.getHost().getCurrentScreen() : null;
      }
      assertEquals("Anna Berg", contacts.getString(0));
      assertEquals("Karl Moser", contacts.getString(1));
      ListView rows = (ListView) contacts.getContentView();
      shadowOf(rows).populateItems();
      rows.performItemClick(rows.getChildAt(0), 0, 0);
      rows.performItemClick(rows.getChildAt(1), 1, 1);
      tap(ShadowDialog.getLatestDialog(), DisplayManager.selectCommand.getLabel());
      assertEquals("+4917012345,+436641234567", find((View) form.getContentView(), EditText.class).getText().toString());
    } finally {
      NmsService.close();
      NmsService.clearInstance();
      NmsScreen.clearInstance();
    }
  }

  private static Command command(ListScreen list, String label) {
    for (Command command : list.getCommands(-1, true)) {
      if (label.equals(command.getLabel())) {
        return command;
      }
    }
    throw new AssertionError(label);
  }

  /** Taps the button with the label in the dialog. */
  private static void tap(Dialog dialog, String label) {
    for (Button button : new Button[] {((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE),
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEUTRAL), ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_NEGATIVE)}) {
      if (button != null && label.equals(button.getText().toString())) {
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return;
      }
    }
    throw new AssertionError(label);
  }

  private static <T> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      T found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) {
        return found;
      }
    }
    return null;
  }
}
