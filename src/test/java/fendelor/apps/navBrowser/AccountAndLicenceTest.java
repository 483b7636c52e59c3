package fendelor.apps.navBrowser;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.Callable;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Displayable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import fendelor.account.AccountServerStandIn;
import fendelor.account.data.Account;
import fendelor.account.screen.AccountScreen;
import fendelor.license.LicenseManager;
import fendelor.store.PropertyManager;
import fendelor.store.PropertyScreen;
import fendelor.sync.LoginForm;
import fendelor.sync.SyncForm;
import fendelor.ui.DisplayManager;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.service.TokenHelper;
import shared.onyx.util.MenuCommand;

/**
 * Licences, the account and the track sync, from the app's start; the account and sync server is
 * its loopback stand-in.
 */
@RunWith(MidletTestRunner.class)
public class AccountAndLicenceTest {

	private NavBrowser app;
	private AccountServerStandIn server;

	@Before
	public void start() throws Exception {
		server = AccountServerStandIn.start();
		System.setProperty("server.url", server.getBaseUrl());
		restart();
	}

	private void restart() throws Exception {
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		StartApp.frame(app);
		idleUntil(() -> app.isRunning());
	}

	@After
	public void stop() {
		System.clearProperty("server.url");
		server.stop();
	}

	private void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 100 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.call());
	}

	private static Displayable current() {
		return DisplayManager.getHost().getCurrentScreen();
	}

	/** The form shown last as a dialog (the account screens). */
	private static Form form() throws Exception {
		Object dialog = ShadowDialog.getLatestDialog();
		Field owner = dialog.getClass().getDeclaredField("this$0");
		owner.setAccessible(true);
		return (Form) owner.get(dialog);
	}

	private static boolean has(Form form, String text) {
		for (int i = 0; i < form.size(); i++)
			if (form.get(i).toString().endsWith(" : " + text))
				return true;
		return false;
	}

	/** The form's item with this label or text. */
	private static Item item(Form form, String text) {
		java.util.List<Item> items = new java.util.ArrayList<Item>();
		for (int i = 0; i < form.size(); i++) {
			items.add(form.get(i));
			if (form.get(i) instanceof onyx.microedition.lcdui.ButtonRow)
				for (shared.onyx.microedition.lcdui.RowCell cell : ((onyx.microedition.lcdui.ButtonRow) form.get(i)).items)
					items.add(cell.item);
		}
		for (Item item : items) {
			if (item instanceof ChoiceGroup && text.equals(((ChoiceGroup) item).getString(0)))
				return item;
			if (item instanceof javax.microedition.ui.FormItem && text.equals(((javax.microedition.ui.FormItem) item).getLabel()) || item.toString().endsWith(" : " + text))
				return item;
		}
		throw new AssertionError("no item " + text + " on " + form);
	}

	private void type(Form form, String label, String text) {
		((TextField) item(form, label)).setString(text);
	}

	private void tap(Form form, String text) {
		Item item = item(form, text);
		((ActivatableItem) item).commandAction(ListScreen.SELECT_COMMAND, item);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static boolean logged(String text) {
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg != null && item.msg.contains(text))
				return true;
		return false;
	}

	@Test
	public void aLicenceFileInTheAppFolderIsReadAtStartAndRefused() throws Exception {
		String line = "0123456789abcdef0123456789abcdef0123456789abcdef0123456789abcdef";
		File folder = new File(app.getProperty("app").replaceFirst("^file:/*", "/"));
		folder.mkdirs();
		File lic = new File(folder, "apemap.lic");
		Files.write(lic.toPath(), (line + "\n").getBytes("UTF-8"));
		restart();
		idleUntil(() -> logged(line));
		assertTrue(logged("Keine g\u00fcltige Lizenz! \"" + line + "\""));
		assertFalse(LicenseManager.getInstance().isReady());
	}

	@Test
	public void resetLicencesInTheSettingsClearsTheStoredLicences() throws Exception {
		for (shared.onyx.menu.MenuEntry entry : app.getColors().getMenu().getEntries())
			if (entry.getDef().getResource() == MenuCommand.PROPERTIES)
				entry.getDef().getListener().onAction(entry.getDef());
		shadowOf(Looper.getMainLooper()).idle();
		File licences = new File(app.getFilesDir(), "rms/A0001");
		assertTrue(licences.exists());
		PropertyScreen screen = (PropertyScreen) current();
		((ChoiceGroup) item(screen, StringTable.resetLicenseTask)).setSelectedIndex(0, true);
		((AlertDialog) screen.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idleUntil(() -> !licences.exists() && "false".equals(PropertyManager.getInstance().getString("reset_licenses")));
	}

	@Test
	public void anAccountIsCreatedLoggedIntoWithItsPasswordOnlyAndItsPasswordChanged() throws Exception {
		// create
		AccountScreen.open(app.getSound());
		shadowOf(Looper.getMainLooper()).idle();
		Form screen = form();
		type(screen, StringTable.us, "wanda@example.org");
		tap(screen, StringTable.uu);
		Form edit = form();
		type(edit, StringTable.ut, "gipfel1");
		tap(edit, StringTable.uv);
		idleUntil(() -> app.getSound().loadAccount().isRemembered());
		// log out, then log in: a wrong password is refused
		AccountScreen.open(app.getSound());
		shadowOf(Looper.getMainLooper()).idle();
		tap(form(), StringTable.uF);
		idleUntil(() -> !app.getSound().loadAccount().hasCredentials());
		AccountScreen.open(app.getSound());
		shadowOf(Looper.getMainLooper()).idle();
		screen = form();
		type(screen, StringTable.us, "wanda@example.org");
		tap(screen, StringTable.uy);
		Form login = form();
		type(login, StringTable.ut, "tal2");
		tap(login, StringTable.uy);
		idleUntil(() -> logged("Falsches Passwort!"));
		assertFalse(app.getSound().loadAccount().isRemembered());
		assertTrue(((android.app.Dialog) login.getView()).isShowing());
		type(login, StringTable.ut, "gipfel1");
		tap(login, StringTable.uy);
		idleUntil(() -> app.getSound().loadAccount().isRemembered());
		// change the password
		AccountScreen.open(app.getSound());
		shadowOf(Looper.getMainLooper()).idle();
		tap(form(), StringTable.uA);
		Form change = form();
		type(change, StringTable.uw, "grat3");
		tap(change, StringTable.uA);
		idleUntil(() -> "grat3".equals(app.getSound().loadAccount().getPassword()));
		Account account = app.getSound().loadAccount();
		assertEquals("wanda@example.org", account.getEmail());
		assertTrue(account.isRemembered());
		// licence requests now send the account's token
		assertArrayEquals(new String[] { "wanda@example.org" },
				TokenHelper.toStringArray(core.app.Application.getInstance().getProperties()));
	}

	/** Back on the account screen with no saved account leaves it, and saves none. */
	@Test
	public void backOnTheAccountScreenWithNoSavedAccountLeavesIt() throws Exception {
		AccountScreen.open(app.getSound());
		shadowOf(Looper.getMainLooper()).idle();
		android.app.Dialog dialog = (android.app.Dialog) form().getView();
		dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		dialog.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(app.getSound().loadAccount().hasCredentials());
	}

	@Test
	public void aTrackSyncedUpAndBackDownComesBackEqual() throws Exception {
		Account account = new Account();
		account.setCredentials(new shared.onyx.web.Credentials("tom@example.org", "huette"));
		app.getSound().submitAccount(account, false);
		File tracks = new File(app.getPath("app").replaceFirst("^file:/*", "/"), "tracks");
		tracks.mkdirs();
		File track = new File(tracks, "walk.trk");
		byte[] content = "47.1 11.1 600\n47.2 11.2 650\n".getBytes("UTF-8");
		Files.write(track.toPath(), content);

		SyncForm up = new SyncForm(1);
		up.start();
		shadowOf(Looper.getMainLooper()).idle();
		// a wrong password: the server refuses, the sync stops
		LoginForm login = (LoginForm) current();
		type(login, "Benutzername", "tom@example.org");
		type(login, "Passwort", "alm");
		login.commandAction(LoginForm.saveCommand, login);
		idleUntil(() -> has(up, "Fehler, Vorgang abgebrochen!"));
		up.commandAction(SyncForm.loginCommand, up);
		shadowOf(Looper.getMainLooper()).idle();
		login = (LoginForm) current();
		type(login, "Passwort", "huette");
		login.commandAction(LoginForm.saveCommand, login);
		idleUntil(() -> has(up, "Erfolgreich abgeschlossen."));

		track.delete();
		SyncForm down = new SyncForm(2);
		down.start();
		idleUntil(() -> track.exists() && track.length() == content.length);
		assertArrayEquals(content, Files.readAllBytes(track.toPath()));
	}
}
