package fendelor.contacts;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.c.e;
import javax.microedition.c.i;
import javax.microedition.contacts.ContactList;

import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.store.StorageMode;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.StringUtil;

/**
 * A message of the NMS service: a text (name, with an optional caption as its title) and an
 * attachment of positions. NmsService sends it as SMS to its port on another phone, as a plain
 * text SMS, or posts it to a web service. Templates (messages to send, "played" from the list) and
 * received messages are kept in record store "nms", one record each, in the form of
 * toText(true, true).
 * <p>
 * Text form: with the local fields a header "#flags|sender|address|caption|" comes first;
 * without it an SOS message starts with "SOS: ". Then the name, then " @lat,lon" for each
 * position of the attachment.
 */
public class NmsMessage {

	/** Sent as a plain text SMS, to the number without the NMS port. */
	public static final int TEXT = 0x0001;
	/** Posted to the web service at its address. */
	public static final int WEB = 0x0002;
	/** An emergency call: sent with the current position. */
	public static final int SOS = 0x0004;
	/** Read by the user. */
	public static final int OPENED = 0x0010;
	/** A template to send; the list plays it. */
	public static final int TEMPLATE = 0x0100;

	private static final String STORE = "nms";
	private static final String SOS_PREFIX = "SOS: ";

	/** Set when a message has arrived; NmsScreen then looks for pending messages once. */
	public static boolean checkPending = true;
	/** The message whose recipients are being picked from the contacts, else null. */
	static NmsMessage picking;
	private static boolean multiSelect = true;

	int flags;
	private String sender;
	private String address;
	public String name;
	public String caption;
	private Attachment attachment;
	/** The record of this message in the store, 0 while not stored. */
	private int id;

	/**
	 * The positions a message carries. They need a map to be shown.
	 */
	public static class Attachment extends DynamicArray<Coordinate> {
		public boolean requiresMap() {
			return size() > 0;
		}
	}

	/**
	 * A recipient from the phone's contacts: the name and the number (detail).
	 */
	public static class Contact {
		public String name;
		public String detail;

		Contact(String name, String detail) {
			this.name = name;
			this.detail = detail;
		}
	}

	public NmsMessage(int flags, String sender, String address, String name, Attachment attachment) {
		this.flags = flags;
		this.sender = sender;
		this.address = address;
		this.name = name;
		this.attachment = attachment;
	}

	/**
	 * Reads a message from its text form (see the class comment). A text without the header is a
	 * received one; its sender is set by whoever received it. A text that only begins with '#' is
	 * no header.
	 */
	public NmsMessage(String text) {
		if (text.matches("(?s)#[0-9a-f]+\\|[^|]*\\|[^|]*\\|[^|]*\\|.*")) {
			String[] parts = StringUtil.splitLimited(text.substring(1), '|', 5);
			flags = Integer.parseInt(parts[0], 16);
			sender = orNull(parts[1]);
			address = orNull(parts[2]);
			caption = orNull(parts[3]);
			text = parts[4];
		} else if (text.startsWith(SOS_PREFIX)) {
			flags = SOS;
			text = text.substring(SOS_PREFIX.length());
		}
		// The positions are taken from the end, as long as the last " @" is followed by one.
		for (int at = text.lastIndexOf(" @"); at != -1; at = text.lastIndexOf(" @")) {
			String[] latLon = StringUtil.splitOnce(text.substring(at + 2), ',');
			try {
				Coordinate position = new Coordinate(Double.parseDouble(latLon[0]), Double.parseDouble(latLon[1]), -1);
				if (attachment == null) {
					attachment = new Attachment();
				}
				attachment.insert(position, 0);
			} catch (RuntimeException notAPosition) {
				break;
			}
			text = text.substring(0, at);
		}
		name = text;
	}

	/**
	 * The sender for a received message, "" for others.
	 */
	public String getSender() {
		return sender != null ? sender : "";
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	/** The recipient: a phone number, or the web service's URL for a web message. */
	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Attachment getAttachment() {
		return attachment;
	}

	/**
	 * Adds the position to the attachment, e.g. the current one to an SOS message.
	 */
	public void attach(Coordinate position) {
		if (attachment == null) {
			attachment = new Attachment();
		}
		attachment.append(position);
	}

	public boolean isPlayable() {
		return (flags & TEMPLATE) != 0;
	}

	public boolean isSos() {
		return (flags & SOS) != 0;
	}

	public boolean isOpened() {
		return (flags & OPENED) != 0;
	}

	public boolean isText() {
		return (flags & TEXT) != 0;
	}

	/** A web message by its flag, or by an http address. */
	public boolean isWebService() {
		return (flags & WEB) != 0 || (address != null && address.trim().toLowerCase().startsWith("http"));
	}

	/** Only templates are exported; received messages belong to this phone. */
	public boolean isExportable() {
		return isPlayable();
	}

	/**
	 * The web service gets the message as name/value pairs (sent as request headers).
	 */
	public String[] getParameters() {
		String[] parameters = new String[] {"NMS-Flags", Integer.toHexString(flags & ~(TEMPLATE | OPENED)), "NMS-Text", name};
		if (attachment != null && attachment.size() > 0) {
			String positions = positionsText().substring(1);
			String[] withPositions = new String[parameters.length + 2];
			System.arraycopy(parameters, 0, withPositions, 0, parameters.length);
			withPositions[parameters.length] = "NMS-Positions";
			withPositions[parameters.length + 1] = positions;
			parameters = withPositions;
		}
		return parameters;
	}

	/**
	 * The text form: with withLocal the header of the fields that stay on this phone (flags,
	 * sender, address, caption), with withPositions the positions of the attachment.
	 */
	public String toText(boolean withLocal, boolean withPositions) {
		StringBuffer text = new StringBuffer();
		if (withLocal) {
			text.append('#').append(Integer.toHexString(flags)).append('|').append(getSender()).append('|')
					.append(address != null ? address : "").append('|').append(caption != null ? caption.replace('|', ' ') : "").append('|');
		} else if (isSos()) {
			text.append(SOS_PREFIX);
		}
		text.append(name);
		if (withPositions) {
			text.append(positionsText());
		}
		return text.toString();
	}

	/** " @lat,lon" for each position of the attachment. */
	private String positionsText() {
		StringBuffer text = new StringBuffer();
		for (int n = 0; attachment != null && n < attachment.size(); n++) {
			Coordinate position = attachment.elementAt(n);
			text.append(" @").append(position.latitude).append(',').append(position.longitude);
		}
		return text.toString();
	}

	public void markRead(boolean read) {
		flags = read ? flags | OPENED : flags & ~OPENED;
		if (id != 0) {
			save();
		}
	}

	/** Stores the message: a new record the first time, then that record again. */
	public void save() {
		byte[] data = toText(true, true).getBytes(java.nio.charset.StandardCharsets.UTF_8);
		i store = i.a(STORE, true, StorageMode.DEFAULT);
		try {
			if (id == 0) {
				id = store.a(data, 0, data.length);
			} else {
				store.a(id, data, 0, data.length);
			}
		} finally {
			store.a();
		}
	}

	/** Removes the message from the store; one never stored is left as it is. */
	public void delete() {
		if (id != 0) {
			i store = i.a(STORE, true, StorageMode.DEFAULT);
			try {
				store.a(id);
				id = 0;
			} finally {
				store.a();
			}
		}
	}

	/**
	 * The stored messages, at most count, in the order they were stored.
	 */
	public static NmsMessage[] load(int count) {
		Vector<NmsMessage> loaded = new Vector<NmsMessage>();
		i store = i.a(STORE, true, StorageMode.DEFAULT);
		try {
			for (e records = store.a(null, null, false); records.b() && loaded.size() < count;) {
				int recordId = records.a();
				NmsMessage message = new NmsMessage(new String(store.c(recordId), java.nio.charset.StandardCharsets.UTF_8));
				message.id = recordId;
				loaded.addElement(message);
			}
		} finally {
			store.a();
		}
		NmsMessage[] messages = new NmsMessage[loaded.size()];
		loaded.copyInto(messages);
		return messages;
	}

	/**
	 * All stored messages (templates and received ones); the export keeps the exportable ones.
	 */
	public static NmsMessage[] getTemplates() {
		return load(Integer.MAX_VALUE);
	}

	/**
	 * Deletes the stored messages having any of the flags, e.g. TEMPLATE.
	 */
	public static void clearTemplates(int flagMask) {
		NmsMessage[] stored = load(Integer.MAX_VALUE);
		for (int n = 0; n < stored.length; n++) {
			if ((stored[n].flags & flagMask) != 0) {
				stored[n].delete();
			}
		}
	}

	/**
	 * Stores the messages NmsService has received since the last call and returns them, or null
	 * when none came.
	 */
	public static NmsMessage[] fetchPending() {
		NmsService service = NmsService.getInstance();
		Vector pending = service != null ? service.pendingMessages : null;
		if (pending == null) {
			return null;
		}
		NmsMessage[] received;
		synchronized (pending) {
			if (pending.isEmpty()) {
				return null;
			}
			received = new NmsMessage[pending.size()];
			pending.copyInto(received);
			pending.removeAllElements();
		}
		for (int n = 0; n < received.length; n++) {
			received[n].save();
		}
		return received;
	}

	/** Without a running NmsService no message can be pending. */
	public static boolean isSyncDisabled() {
		return NmsService.getInstance() == null;
	}

	/**
	 * Takes the way of picking from the message whose recipients are picked: several numbers
	 * for SMS, none for a web message (it goes to its service's address).
	 */
	public static void syncSelection() {
		multiSelect = picking == null || !picking.isWebService();
	}

	public static boolean isMultiSelect() {
		return multiSelect;
	}

	/**
	 * The phone's contacts with a number, as Contact entries.
	 */
	public static Vector readContacts() {
		Vector contacts = new Vector();
		for (Enumeration entries = new ContactList().getEntries(); entries.hasMoreElements();) {
			javax.microedition.contacts.Contact entry = (javax.microedition.contacts.Contact) entries.nextElement();
			String number = entry.getText(115, 0);
			if (number != null && number.length() > 0) {
				contacts.addElement(new Contact(entry.getText(106, 0), number));
			}
		}
		return contacts;
	}

	private static String orNull(String field) {
		return field.length() > 0 ? field : null;
	}
}
