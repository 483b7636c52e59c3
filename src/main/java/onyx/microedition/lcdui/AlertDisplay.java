/*
 * Shows informational alert dialogs through one shared instance that implements
 * ConnectionListener. Both open methods first check MIDlet.a(); when it returns null, the message
 * is only logged and nothing is shown. Otherwise the Alert is built inside a Runnable handed to
 * runOnUiThread, so construction, command setup and showDialog all run on the UI thread with the
 * final parameters the Runnable captures.
 */
package onyx.microedition.lcdui;

import javax.microedition.ui.Image;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.net.ConnectionListener;
import shared.onyx.util.Logger;

public final class AlertDisplay implements ConnectionListener {
	/**
	 * The only instance; the private constructor keeps callers on getInstance().
	 */
	private static ConnectionListener INSTANCE = new AlertDisplay();

	private AlertDisplay() {

	}

	public static ConnectionListener getInstance() {
		return INSTANCE;
	}

	@Override
	public void open(final String title, final String message, final Image icon, final javax.microedition.ui.Command[] buttons, final CommandListener listener) {
		if (MIDlet.a() == null) {
			Logger.logError("(1)Alert no context " + message);
			return;
		}
		DisplayController.getInstance((MIDlet)null).runOnUiThread(new Runnable() {
			public void run() {
				javax.microedition.ui.Alert b = new javax.microedition.ui.Alert(title, message, icon, javax.microedition.ui.AlertType.INFO);
				// A null buttons array leaves the alert with no commands, but the listener is
				// still set.
				if (buttons != null) {
					for (javax.microedition.ui.Command m : buttons) b.addCommand(m);
				}
				b.setCommandListener(listener);
				b.showDialog();
			}
		});
	}

	@Override
	public void openSecure(final String title, final String message, final String url, final Image icon, final Image highlightImage, final javax.microedition.ui.Command[] buttons, final CommandListener listener) {
		if (MIDlet.a() == null) {
			Logger.logError("(2)Alert no context " + message);
			return;
		}

		DisplayController.getInstance((MIDlet)null).runOnUiThread(new Runnable() {
			public void run() {
				javax.microedition.ui.Alert b = new javax.microedition.ui.Alert(title, message, url, icon, highlightImage, javax.microedition.ui.AlertType.INFO);
				if (buttons != null) {
					for (javax.microedition.ui.Command m : buttons) b.addCommand(m);
				}
				b.setCommandListener(listener);
				b.showDialog();
			}
		});
	}

}
