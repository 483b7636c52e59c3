/*
 * Form for editing the stored login, filled from LoginData.load(), or with empty strings when
 * nothing is stored. show() remembers the current screen before navigating here. Save and any
 * other command both end in goBack, which returns to that screen. Subclasses override goBack to
 * receive the saved LoginData, or null when the user backed out or storing failed.
 */
package fendelor.sync;

import javax.microedition.ui.Form;
import javax.microedition.ui.TextField;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;

import fendelor.ui.DisplayManager;

public class LoginForm extends Form implements CommandListener {
		public static Command saveCommand = new Command(
				StringTable.okLabel, 4, 2);
		private Displayable previousScreen;
		private TextField userField;
		private TextField passwordField;

		public LoginForm() {
				super("Anmeldung");
				LoginData data = LoginData.load();
				if (data == null) {
						data = new LoginData("", "");
				}
				addCommand(DisplayManager.backCommand);
				addCommand(saveCommand);
				setCommandListener(this);
				userField = new TextField("Benutzername",
						data.getUser(), 50, 1);
				append(userField);
				passwordField = new TextField("Passwort",
						data.getPassword(), 50, 129);
				append(passwordField);
		}

		public void show() {
				previousScreen = DisplayManager.getHost().getCurrentScreen();
				DisplayManager.getHost().navigateTo(this);
		}

		@Override
		public void commandAction(Command command, Displayable screen) {
				// Saves the fields as typed, even empty ones; validity is left to whoever receives
				// goBack.
				if (command == saveCommand) {
						try {
								LoginData data = new LoginData(userField
										.getString(), passwordField.getString());
								LoginData.save(data);
								goBack(data);
						} catch (Exception ex) {
								Logger.reportError("#Storing LoginData failed!",
										ex);
								goBack(null);
						}
				} else {
						goBack(null);
				}
		}

		/**
		 * Ignores the data argument; it exists for overriders such as SyncForm.
		 */
		protected void goBack(LoginData data) {
				DisplayManager.getHost().navigateTo(previousScreen);
		}
}
