/*
 * Screen that runs a FileSync on a background task and shows its progress. start() remembers the
 * previous screen. It then syncs with the stored login or first opens a LoginForm, whose goBack
 * override either starts the sync or hides this form. startSync builds a FileSync subclass whose
 * printStatus moves each status onto the UI thread, where level 3 stops the ticker, shows the
 * result and clears syncTask. A non-null syncTask marks a running sync: Back then asks before
 * cancelling, and Login is ignored.
 */
package fendelor.sync;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.file.ServerConfig;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.AppContext;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public class SyncForm extends Form implements Runnable, ItemStateListener, CommandListener {
		private static final Command backCommand =
				DisplayManager.backCommand;
		public static Command loginCommand = new Command("Anmelden",
				8, 2);
		private StringItem statusItem;
		private StringItem messageItem;
		private Displayable previousScreen;
		private String statusText;
		private String statusDetail;
		/**
		 * Set from the finished sync's change count and passed to onResize when the form hides.
		 */
		private boolean hasChanges;
		private int mode = 0;
		private FileSync syncTask = null;
		private int syncFlags;
		/**
		 * Lets the nested anonymous classes reach this form's fields.
		 */
		private SyncForm self;

		public SyncForm(int syncFlags) {
				super("Synchronisieren");
				this.syncFlags = syncFlags;
				setTicker(null);
				addCommand(backCommand);
				addCommand(loginCommand);
				setCommandListener((CommandListener) this);
				setItemStateListener((ItemStateListener) this);
				self = this;
		}

		public void start() {
				previousScreen = DisplayManager.getHost().getCurrentScreen();
				deleteAll();
				DisplayManager.getHost().navigateTo(this);
				DisplayManager.instance.turnBacklightOn();

				try {
						syncOrLogin();
				} catch (Exception e1) {
						e1.printStackTrace();
						Logger.reportError("Daten Abgleich fehlgeschlagen!" + e1, e1);
				}
		}

		@Override
		public void hide() {
				setTicker(null);
				DisplayManager.instance.restoreBacklight();
				DisplayManager.getHost().navigateTo(previousScreen);
				// Tells subclasses whether the last sync changed local files, so they can reload.
				onResize(getHasChanges());
		}

		/**
		 * On first use, inserts the status item at the top; after that it only updates label and
		 * text. Without statusText it just clears the ticker.
		 */
		@Override
		public void run() {
				if (statusText != null) {
						if (statusItem == null) {
								statusItem = new StringItem(null, null);
								insert(0, statusItem);
								messageItem = statusItem;
						}
						messageItem.setLabel(statusText);
						messageItem.setText(statusDetail);
				} else {
						setTicker(null);
				}
		}

		public boolean getHasChanges() {
				return hasChanges;
		}

		private void loginThenSync() {
				final SyncForm form = this;
				new LoginForm() {
						@Override
						public void goBack(LoginData loginData) {
								// A cancelled or invalid login hides this form and returns to the
								// screen before it.
								if (loginData == null || !loginData.isValid()) {
										hide();
								} else {
										DisplayManager.getHost().navigateTo(form);
										try {
												startSync(loginData);
										} catch (Exception e) {
												Logger.reportError("#startSync failed!", e);
										}
								}
						}
				}.show();
		}

		private void syncOrLogin() throws Exception {
				LoginData loginData = LoginData.load();
				if (loginData != null && loginData.isValid()) {
						startSync(loginData);
				} else {
						loginThenSync();
				}
		}

		private void startSync(LoginData loginData) throws Exception {
				// The server URL is built before the login check, so an invalid login still fails
				// with "Invalid LoginData!".
				String serverUrl = ServerConfig.getInstance().buildUrl(
						ServerConfig.apemap);
				deleteAll();
				setTicker(new Ticker("Synchronisiere"));
				if (loginData == null || !loginData.isValid()) {
						throw new Exception("Invalid LoginData!");
				}
				String user = loginData.getUser();
				String password = loginData.getPassword();

				// Files sync under the app's "app" path.
				syncTask = new FileSync(serverUrl, AppContext.getApp().getPath(
						"app"), user, password, syncFlags) {
						@Override
						protected void printStatus(int level, String text) {
								final FileSync task = this;
								DisplayManager.runOnUi(new Runnable() {
										@Override
										public void run() {
												// Level 2 comes from printOk; dropping the current
												// item makes the next status create a new item on
												// top, leaving finished lines listed below.
												if (level == 2 && self.statusItem != null) {
														self.statusItem = null;
												} else if (level == 3) {
														self.setTicker(null);
														String resultText = "Erfolgreich abgeschlossen.";
														// run() sets lastError before it emits level 3, so a
														// failed sync is already visible here; a successful
														// sync reaches level 3 with lastError null.
														if (task.lastError != null) {
																Logger.reportError(
																		"Fehler beim Daten Abgleichen.\n\n",
																		task.lastError);
																resultText = "Fehler, Vorgang abgebrochen!";
														}
														self.insert(0, new StringItem(null,
																resultText));
														self.hasChanges = self.syncTask
																.getChanges() > 0 ? true
																: false;
														// Clearing syncTask lets Back hide the form directly
														// and allows Login again.
														self.syncTask = null;
												} else {
														if (self.statusItem == null) {
																self.statusItem = new StringItem(
																		null, null);
																self.insert(0, self.statusItem);
														}

														if (level == 0) {
																self.statusItem.setText(text);
														} else if (level == 1) {
																self.statusItem.setText(text);
														}
												}
										}
								});
						}

						@Override
						protected void printOk() {
								// Goes straight to printStatus and not through setStatus, so level
								// 2 skips the repeat filter and the cancel check.
								printStatus(2, "");
						}
				};

				TaskExecutor.execute2(syncTask);
		}

		@Override
		public void commandAction(Command command, Displayable screen) {
				try {
						if (command == backCommand) {
								// Only the dialog's cmdBack cancels; both buttons return to this
								// form, and the task stops at its next status report.
								if (syncTask != null) {
										final SyncForm form = this;
										Dialogs.showWithButtons(StringTable.cancelTitle,
												StringTable.cancelText, new CommandListener() {
														@Override
														public void commandAction(
																Command dialogCommand,
																Displayable dialogScreen) {
																if (dialogCommand == Dialogs.cmdBack) {
																		if (syncTask != null) {
																				syncTask.cancel();
																		}
																}
																DisplayManager.getHost().navigateTo(
																		form);
														}
												});
								} else {
										hide();
										setTicker(null);
								}
						} else if (command == loginCommand && syncTask == null) {
								loginThenSync();
						}
				} catch (Exception ex) {
						ex.printStackTrace();
				}
		}

		@Override
		public void itemStateChanged(Item item) {
		}

		protected void onResize(boolean hasChanges) {
		}
}
