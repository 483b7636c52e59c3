package fendelor.contacts;

import static org.junit.Assert.assertEquals;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.app.Activity;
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

  /** The phone's contacts: one person with a number. */
  public static class PhoneContacts extends ContentProvider {
    @Override
    public boolean onCreate() {
      return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
      MatrixCursor cursor = new MatrixCursor(new String[] {Data.DATA1, Data.DISPLAY_NAME, Data.MIMETYPE});
      cursor.addRow(new Object[] {"+4917012345", "Anna Berg", Phone.CONTENT_ITEM_TYPE});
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
}
