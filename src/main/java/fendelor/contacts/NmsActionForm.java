package fendelor.contacts;

import java.util.Vector;

import javax.microedition.ui.Form;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.ValueHolder;

/**
 * The form of one message: a received one to read and answer, a template to send ("played"),
 * or a new one. The recipients (numbers separated by ',', or the web service's address) are typed
 * or picked from the contacts. Send hands a copy to NmsService for each recipient, with the
 * position given to createFor (the current one) attached; an SOS message goes only with one.
 * Back, and a send that went through, hand over to the holder's reset.
 */
public class NmsActionForm extends Form implements CommandListener {

	static final Command sendCommand = new Command(StringTable.ok, 4, 1);
	private static final Command contactsCommand = new Command(StringTable.ly, 8, 2);
	private static final Command backCommand = DisplayManager.backCommand;

	private final ValueHolder holder;
	private final Coordinate position;
	private NmsMessage message = new NmsMessage(0, null, null, "", null);
	private final TextField recipientField;
	private final TextField textField;

	private NmsActionForm(ValueHolder holder, Coordinate position) {
		super(StringTable.lt);
		this.holder = holder;
		this.position = position;
		setTicker(null);
		recipientField = new TextField(StringTable.ly, "", 200, 1);
		textField = new TextField(null, "", 160, 1);
		append(recipientField);
		append(textField);
		addCommand(sendCommand);
		addCommand(contactsCommand);
		addCommand(backCommand);
		setCommandListener(this);
	}

	/** A form for a new message; setMessage fills it with one. */
	public static NmsActionForm create(ValueHolder holder) {
		return new NmsActionForm(holder, null);
	}

	/** As create, the message to be sent with the position (null for none). */
	public static NmsActionForm createFor(ValueHolder holder, Coordinate position) {
		return new NmsActionForm(holder, position);
	}

	/**
	 * Shows the message: its title, text and recipient; a received one is answered to its
	 * sender.
	 */
	public void setMessage(NmsMessage message) {
		this.message = message;
		setTitle(message.caption != null ? message.caption : message.name);
		textField.setString(message.name);
		String recipient = message.getAddress() != null ? message.getAddress() : message.getSender();
		recipientField.setString(recipient);
	}

	public void show() {
		DisplayManager.getHost().show(this);
	}

	@Override
	public void commandAction(Command command, Displayable displayable) {
		if (command == backCommand) {
			holder.reset();
		} else if (command == contactsCommand) {
			NmsMessage.picking = message;
			ContactsList.addItem(new ValueHolder() {
				@Override
				public void reset() {
					NmsMessage.picking = null;
					Vector picked = ((ContactsList) getValue()).getVisibleContacts();
					StringBuffer recipients = new StringBuffer(recipientField.getString().trim());
					for (int i = 0; i < picked.size(); i++) {
						if (recipients.length() > 0) {
							recipients.append(',');
						}
						recipients.append(((NmsMessage.Contact) picked.elementAt(i)).detail);
					}
					recipientField.setString(recipients.toString());
					show();
				}
			}).reloadContacts();
		} else if (command == sendCommand) {
			send();
		}
	}

	/**
	 * Sends in the background; a text too long for an SMS, or a failure, is told and the form
	 * stays.
	 */
	private void send() {
		final String[] recipients = StringUtil.splitLimited(recipientField.getString().trim(), ',', 0);
		final NmsMessage outgoing = new NmsMessage(message.flags & ~(NmsMessage.TEMPLATE | NmsMessage.OPENED), null, null,
				textField.getString(), null);
		outgoing.caption = message.caption;
		for (int i = 0; message.getAttachment() != null && i < message.getAttachment().size(); i++) {
			outgoing.attach(message.getAttachment().elementAt(i));
		}
		if (position != null) {
			outgoing.attach(position);
		}
		if (outgoing.isSos() && position == null) {
			Dialogs.showMessage(StringTable.nmsSosTitle, StringTable.nmsSosDescription);
			return;
		}
		TaskExecutor.execute(new Task() {
			boolean sent = true;

			@Override
			public void execute() throws Exception {
				for (int i = 0; i < recipients.length; i++) {
					// Without a recipient nothing is sent, and the send counts as failed.
					outgoing.setAddress(recipients[i].trim().length() > 0 ? recipients[i].trim() : null);
					int left = NmsService.getInstance().sendRequest(outgoing);
					// An SMS of 160 characters or more is not sent (NmsService gives what is left).
					sent &= outgoing.isWebService() || left > 0;
				}
			}

			@Override
			public void finish() {
				if (failure == null && sent) {
					holder.reset();
				} else {
					if (failure != null) {
						Logger.logErrorWithCause("nms send", failure);
					}
					Dialogs.showMessage(StringTable.lr, StringTable.smsSendFailed);
				}
			}
		}, ExecutorId.PRIORITY_A);
	}
}
