/*
 * Static helpers that open alerts, confirmations, forms, lists and a progress screen through the
 * shared alert display or the display host. The many overloads forward to a few builders.
 * showMessage and showWithListener open an alert with Done, showWithButtons pairs OK and Back, and
 * showWithCommands builds a confirmation Alert. showForm, showList and showPendingWithListener
 * build their screens on the UI thread. PendingText and DialogAccess carry a file task's progress
 * text to the pending screen and its cancel state back.
 */
package fendelor.ui;

import javax.microedition.ui.Form;
import javax.microedition.ui.Image;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import app.services.ServiceLocator;
import onyx.android.AndroidPlatform;
import onyx.microedition.lcdui.AlertDisplay;
import shared.onyx.file.FileTask;
import shared.onyx.file.ServerConfig;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.service.PositionListener;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;

/** Simplifies simple dialogs */
public class Dialogs {
	
	
	/** showWithButtons' buttons: cmdBack confirms (labelled OK), cmdOk declines (labelled Back). */
	public final static Command cmdOk = new Command(StringTable.back, 3, 2);
	public final static Command cmdBack = new Command(StringTable.ok, 4, 1);
	public final static Command cmdHelp = new Command(StringTable.help, 8, 4);
	public final static Command cmdYes = new Command(StringTable.yes, 7, 3);
	public static final Command cmdNo = new Command(StringTable.no, 8, 3);
	
	public final static Command cmdRetry = new Command(StringTable.retry, 4, 1);
	public final static Command cmdDone = new Command(StringTable.done, 4, 1);
	/**
	 * cmdDismiss and cmdNeverShow share type and priority; showHelpDialog tells cmdNeverShow apart
	 * by identity.
	 */
	public final static Command cmdDismiss = new Command(StringTable.dismiss, 1, 5);
	public final static Command cmdNeverShow = new Command(StringTable.neverShow, 1, 5);
	/** The same commands under the names some callers use. */
	public final static Command OK_COMMAND = cmdBack;
	public final static Command YES_COMMAND = cmdYes;
	/**
	 * Opens an alert with the dialog icon and a single Done command, with no listener attached.
	 */
	static public void showMessage(String title, String message) {
		AlertDisplay.getInstance().open(title, message, 
			IconLoader.loadIconStyled(IconLoader.IconLocation.DIALOG, Background.WHITE,"ape.svg"), 		
			new Command [] { cmdDone }, null);
	}
	
	/**
	 * Like showMessage, but goes through openSecure with an action, a note and an image to show
	 * behind it.
	 */
	static public void showMessageWithIcon(String title, String action, String note, Image behind) {
		AlertDisplay.getInstance().openSecure(title, action, note, 
			IconLoader.loadIconStyled(IconLoader.IconLocation.DIALOG, Background.WHITE,"ape.svg"), 		
			behind, new Command [] { cmdDone }, null);
	}

	static public void show(String title, String message) {
		showMessage(title, message);
	}

	static public void show(String title, String action, String note, Image behind) {
		showMessageWithIcon(title, action, note, behind);
	}

	static public void show(String title, String message, CommandListener listener) {
		showWithListener(title, message, listener);
	}

	public static void show(String title, Item [] input, Image image, CommandListener list, ItemStateListener extra, Command [] commands) {
		showForm(title, input, image, list, extra, commands);
	}

	static public void showError(String title, String message) {
		showAlert(title, message);
	}

	/**
	 * A question with Yes and No; the listener gets the chosen command.
	 */
	static public void ask(String title, String message, CommandListener listener) {
		// Unlike the alert-display dialogs, this builds an Alert through showWithCommands, so
		// nothing appears when no host exists.
		showWithCommands(title, message, new Command [] { cmdYes, cmdNo }, listener);
	}

	static public void showInfo(String title, String message) {
		showMessage(title, message);
	}

	/**
	 * Shows a help notice stored under key unless the property key reads false. A failed read
	 * keeps the default true, so the notice appears. The alert offers the help button, Never show
	 * and Done.
	 */
	static public void showHelpDialog(final String key, String string,
			String caption, final String helpURL) {
		boolean showAgaing = true;
		try {
			showAgaing = PropertyManager.getInstance().getBoolean(key, true);
		} catch (Exception e) {
		}
		if (showAgaing) {
			// Made for each call and matched by identity in the listener below.
			final Command helpButton = new Command(caption, 4, 99);
			AlertDisplay.getInstance().open(key, string, null, new Command [] { helpButton, cmdNeverShow, cmdDone }, 
				new CommandListener() {

					@Override
					public void commandAction(Command entry, Displayable source) {
						if (entry == helpButton) {
							try {						
								// The help URL goes to the platform; any failure is reported
								// rather than thrown into the UI.
								AppContext.getApp().getMidlet().platformRequest(helpURL);
							}catch(Exception e) {
								Logger.reportError( "Fehler beim Öffnen der Hilfe!" , e);
							}
						}else if ( entry == cmdNeverShow) {
							try {
								// Stores false under key for the check at the top of this method.
								PropertyManager.getInstance().setValue(key, "false");
							}catch(Exception e) {
								Logger.reportError("Fehler beim Schreiben von "  + key, e);
							}
						}
					}
				});
		}
	}

	static public void showNotice(String title, String message) {
		// Passes false for playSound.
		showOptional(title, message, false);
		
	}
	
	/**
	 * Does nothing without a host. Otherwise it runs on the UI thread, sending a platform event
	 * when the platform is enabled and a plain message when it is not.
	 */
	static public void showOptional(final String title, final String message, final boolean playSound) {
				
		if ( DisplayManager.getHost() != null) {
			
			DisplayManager.runOnUi(new Runnable() {
				
				@Override
				public void run() {
					if ( AndroidPlatform.instance.isEnabled()) {
						AndroidPlatform.instance.onEvent(title, message, playSound);					
					}else {
						Dialogs.showMessage(title, message);
					}
				}
			});
		}
	}

	static public void showAlert(String title, String message) {
		showMessage(title, message);
	}

	static public void showReminder(String title, String message) {
		// Reminder and confirm both end in showTrackChoice; the reminder passes prompt false.
		showConfirm(title, message, false);
	}

	static public void showConfirm(String title, String message,
			boolean prompt) {
		Dialogs.showTrackChoice(title, message, prompt, true);		
	}

	/**
	 * Offers Done and Yes, and only Yes acts. It forwards prompt to the app's onConfirm, or to the
	 * NavBrowser instance when there is no app, and to neither when both are null.
	 */
	static private void showTrackChoice(String title, String message,
			final boolean prompt, boolean func) {

		 AlertDisplay.getInstance().open(title, message, null, new Command [] {
		 cmdDone, cmdYes }, new CommandListener() { 
			public void commandAction(Command cmd, Displayable source) {
				if (cmd == cmdYes ) {

					if ( AppContext.getApp() != null) {
						AppContext.getApp().onConfirm(prompt);						
					}
					else {
						if ( NavBrowser.instance != null) {
							NavBrowser.instance.onConfirm(prompt);
						}
					}
				}
			}
		});
		
	}
	
	static public void showWithListener(String title, String message, CommandListener listener) {
		AlertDisplay.getInstance().open(title, message, null, new Command [] {
		 cmdDone}, listener);
	} 
	
	/**
	 * cmdBack, labelled OK, is listed first and cmdOk, labelled Back, second.
	 */
	static public void showWithButtons(String title, String message, CommandListener listener) {
		 AlertDisplay.getInstance().open(title, message, 
				 IconLoader.loadIconStyled(IconLoader.IconLocation.DIALOG, Background.WHITE,"ape.svg"),
		  new Command [] { cmdBack,cmdOk }, listener);
		 
	}
	
	/**
	 * The action runs only when OK (cmdBack) is chosen and is skipped when null. Back (cmdOk) starts
	 * nothing.
	 */
	static public void showWithAction(String title, String message, final Runnable action) {
		showWithButtons(title, message, new CommandListener() {
			@Override
			public void commandAction(Command command, Displayable displayable) {
				if ( command == cmdBack && action != null) {
					action.run();
				}
			}
		});
	}
	
	/**
	 * Nothing is shown without a host. Otherwise the alert is passed to the host together with the
	 * current screen.
	 */
	static public void showWithCommands(String title, String message, Command [] commands, CommandListener list) {
		if ( DisplayManager.getHost() != null) {
			javax.microedition.ui.Alert db = new javax.microedition.ui.Alert(title, message, null, javax.microedition.ui.AlertType.CONFIRMATION);
			for (int i = 0;i < commands.length;i++) {
				db.addCommand(commands[i]);
			}
			// Without a listener the alert keeps its default command handling.
			if ( list != null) {
				db.setCommandListener(list);
			}
			// Without this timeout the alert could close by itself before the user chooses.
			db.setTimeout(-2);// don't autodismiss
			DisplayManager.getHost().showScreen(db, DisplayManager.getHost().getCurrentScreen());
		}
	}
	
	
	/**
	 * Every command sets accepted and clears the ticker; the screen offers only cmdNo. This
	 * listener stays on the pending screen.
	 */
	public static void showPending(String msg, String text1, PendingText pending) {
		Dialogs.showPendingWithListener(msg, text1, new CommandListener() {
			@Override
			public void commandAction(Command command, Displayable displayable) {
				pending.accepted = true;
				displayable.setTicker(null);
							
			}}, pending);

	}
	
	
	/**
	 * Builds the pending screen on the UI thread: an untitled form with the No command and one
	 * empty StringItem labelled title. The item is stored in pending.item so later setText calls
	 * fill it. The ticker is set only after navigating to the form.
	 */
	public static void showPendingWithListener(final String title, final String text1, final CommandListener list, final PendingText pending) {
		
		DisplayManager.runOnUi(new Runnable() {
			
			@Override
			public void run() {
				if ( DisplayManager.getHost() != null) {
					Form box = new Form("");
					box.setTicker(null);
					box.addCommand(cmdNo);				
					pending.item = new StringItem(title , "");
					box.append(pending.item);
					if ( list != null ) {
						box.setCommandListener(list);
					}
					DisplayManager.getHost().navigateTo(box);
					box.setTicker(new Ticker(text1));
				}
			}
		});
	}

	/**
	 * Carries progress text from a worker to the pending screen's item, and the cancel flag back.
	 */
	static public class PendingText implements Runnable {
		
		/**
		 * volatile, so a worker polling isCancelled sees the flag set on the UI thread.
		 */
		public volatile boolean accepted;
		
		private String text;
		private StringItem item;
		
		@Override
		public void run() {
			// Text set before the pending screen exists is only stored, and shows after the next
			// setText call.
			if ( item != null) {
				item.setText(text);
			}
		}
		
		/**
		 * Stores the text, then posts this object to the UI thread, where run copies it into the
		 * item.
		 */
		public void setText(String text) {
			this.text = text;	
			DisplayManager.runOnUi(this);
		}
	}

	/**
	 * input is iterated without a null check. When commands is null the form gets the display
	 * manager's back command instead.
	 */
	public static void showForm(final String title, final Item [] input, final Image image, final CommandListener list, final ItemStateListener extra,final Command [] commands) {
		DisplayManager.runOnUi(new Runnable() {
			
			@Override
			public void run() {
				if ( DisplayManager.getHost() != null) {
					Form box = new Form(title);
					if ( commands != null) {
						for (int i = 0;i < commands.length;i++) {
							box.addCommand(commands[i]);				
						}
					}else {
						box.addCommand(DisplayManager.backCommand);
					}
					if ( list != null) {
						box.setCommandListener(list);
					}
					if ( extra != null) {					
						box.setItemStateListener(extra);				
					}
					
					if ( image != null) {					
						box.setTitleIcon(image);				
					}
					
					for (int i = 0;i < input.length;i++) {
						box.append(input[i]);
					}
					DisplayManager.getHost().navigateTo(box);
				}}});	
	}

	/**
	 * Each string becomes an entry with the same image, and the list always gets the back command.
	 */
	public static void showList(final String title, final DynamicArray<String> input, final CommandListener list, final Image image) {
		DisplayManager.runOnUi(new Runnable() {
			public void run() {
				if ( DisplayManager.getHost() != null) {
					ListScreen box = new ListScreen(title, 3);
					box.addCommand(DisplayManager.backCommand);
					for (String it: input) {
						box.append(it, image);
					}
					if ( list != null ) {
						box.setCommandListener(list);
					}
					DisplayManager.getHost().navigateTo(box);
				}}});		
	}

	/**
	 * Failures, including a missing app, are logged and not thrown.
	 */
	public static void openPlatformUrl(String url) {
		try {						
			AppContext.getApp().getMidlet().platformRequest(url);
		}catch(Exception e) {
			Logger.logErrorWithCause("platformRequest", e);
		}		
	}
	
	/**
	 * The server config turns the endpoint into a URL, which opens like any platform URL.
	 */
	public static void showLocation(ServerConfig.Endpoint path) {
		openPlatformUrl(ServerConfig.getInstance().buildUrl(path));
	}
	
	
	/**
	 * Passes the target and the current position to the registered position listener. Without one,
	 * the thrown exception is caught and logged, so callers see no error.
	 */
	public static void navigate(final Coordinate value, Coordinate currentLocation) {
		try {						
			PositionListener listener = ServiceLocator.getInstance().getPositionListener();
			if ( listener != null) {
				listener.onPositionChange(value, currentLocation);		
			}
			else {
				throw new Exception("Navigation wird nicht unterstützt!");
			}			
		}catch(Exception e) {
			Logger.logErrorWithCause("platformRequestGeo", e);
		}
	}
	
	static public FileTask.ProgressListener newDialogAccess() {
		return new DialogAccess();		
	}
	
	/**
	 * Links file-task progress callbacks to the pending screen. showTitledMessage remembers the
	 * current screen and opens the pending one, showMessage updates its text, isCancelled reports
	 * the pending flag, and close returns to the remembered screen.
	 */
	static class DialogAccess implements FileTask.ProgressListener {

		private Displayable screen;
		private PendingText pending;
		
		DialogAccess() {
			pending = new PendingText();
		}
		
		
		@Override
		public void showTitledMessage(String msg, String text1) {			
			// Taken before showPending runs, because the pending screen is built later on the UI
			// thread and would replace the current one.
			this.screen = DisplayManager.getHost().getCurrentScreen();
			showPending(msg, text1, pending);
		}


		@Override
		public void close() {
			// If showTitledMessage never ran, close leaves the display as it is.
			if ( screen != null) {
				DisplayManager.getHost().navigateTo(screen);	
			}
		}

		@Override
		public void showMessage(String string) {
			this.pending.setText(string);
		}
		
		@Override
		public boolean isCancelled() {
			return pending.accepted;
		}
	}


}
