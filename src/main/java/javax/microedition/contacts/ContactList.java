/*
 * Builds a list of Contact name and number pairs, either from the phone entries of the device's
 * contacts provider or from a string list in a Bundle. The no-argument constructor queries through
 * ContactQuery when ContactsContract can be loaded, and otherwise through the older
 * Contacts.Phones table. It then copies each cursor row into a Contact added to this Vector.
 * supportsType reports the same three field ids that Contact answers for.
 */
package javax.microedition.contacts;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;

import java.util.ArrayList;

import javax.microedition.midlet.MIDlet;

/**
 * The phone contacts of the device, or the ones passed in a bundle.
 */
public class ContactList extends ContactCollection {

	public ContactList() {
		super();

		// When MIDlet.a is null, no query runs and the list stays empty; otherwise it is cast to
		// Activity, so it must be one.
		if (MIDlet.a != null) {

			Activity activity = (Activity) MIDlet.a;
			
			ContentResolver cr = activity.getContentResolver();

			Cursor cur;
			
			int phone = 0;
			int name = 0; 
			
			try {
				// Probes for ContactsContract. If loading it throws, the catch branch reads the
				// older table instead, and ContactsContract itself is only named inside
				// ContactQuery.
				Class.forName("android.provider.ContactsContract");
            
	            ContactQuery query = new ContactQuery();
	         
	            cur = query.queryContacts(cr);
	            phone = query.numberColumn;
	            name = query.nameColumn;
			}
			catch(Exception ex) {
				// fall back to the old Contacts.Phones table
				cur = cr.query(android.provider.Contacts.Phones.CONTENT_URI, new String[] {
						android.provider.Contacts.Phones.NAME,
						android.provider.Contacts.Phones.NUMBER }, null, null,
						android.provider.Contacts.Phones.NAME);
			 
				phone = cur.getColumnIndex(android.provider.Contacts.Phones.NUMBER);
				name = cur.getColumnIndex(android.provider.Contacts.Phones.NAME);
			}
			
			// Hands the cursor's lifecycle to the activity, so the cursor is not closed here.
			activity.startManagingCursor(cur);

			int size = cur.getCount();

			for (int i = 0; i < size; i++) {
				cur.moveToPosition(i);

				this.add(new Contact(cur.getString(name),cur.getString(phone)));
			}
		}
	}

	public ContactList(Bundle bundle) {
		
		// the list holds name and number pairs
		ArrayList<CharSequence> contacts = bundle.getCharSequenceArrayList("contacts");
		
		// Entries are read as name, number pairs: with four entries, i takes 0 and 2, giving two
		// contacts.
		for(int i=0;i<contacts.size();i+=2) {
			
			add(new Contact((String)contacts.get(i),(String)contacts.get(i+1)));
		}
	}
	
    /**
     * Returns <code>true</code> if the contacts of this list
     * support the specified field.
     *
     * @param id the field
     * @return <code>true</code> for 105, 106 and 115;
     *         <code>false</code> otherwise
     */
	@Override
	public boolean supportsType(int id) {
		
		switch (id) {
		case 105:
		case 106:
		case 115:{
			return true;
		}
		default:
			break;
		}
		
		return false;
	}
	
	static class ContactQuery {
		
		int numberColumn;
		int nameColumn;
		
		public Cursor queryContacts(ContentResolver cr) {
			
			// Selects only Data rows whose MIMETYPE is the phone item type, sorted by display
			// name. Phone.NUMBER names the same column as the requested DATA1, so numberColumn
			// finds it.
			Cursor cur = cr.query(ContactsContract.Data.CONTENT_URI,
	                new String[]{ContactsContract.Data.DATA1, ContactsContract.Data.DISPLAY_NAME, ContactsContract.Data.MIMETYPE},
	                "Data.MIMETYPE=?",
	                new String[]{ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE},
	                ContactsContract.Data.DISPLAY_NAME);
			
			numberColumn = cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
			nameColumn = cur.getColumnIndex(ContactsContract.Data.DISPLAY_NAME);
			
			return cur;
		}
	}
}
