package fendelor.apps.navBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import app.map3.LayerMenuTest;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.io.file.UriUtil;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Item;
import javax.microedition.ui.FormItem;
import javax.microedition.ui.TextField;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaRecorder;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import fendelor.store.PropertyManager;
import onyx.microedition.lcdui.SearchableBar;
import app.sound.SoundManager;
import app.sound.SoundRecordForm;
import app.sound.SoundSettingsForm;
import app.map3.MapSymbols;
import fendelor.colors.ColorPalette;
import fendelor.colors.ColorSwatch;
import fendelor.navigation3.TrackPaths;
import fendelor.store.AboutScreen;
import fendelor.store.PropertyScreen;
import fendelor.ui.DisplayManager;
import fendelor.ui.MainMenuScreen;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;

/**
 * The main menu's ROOT tab, the help menu and the settings, each reached from the start as a user
 * taps them. Pictures are decoded as on a device (an icon that is no picture gives none).
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MenusAndSettingsTest {

	private NavBrowser app;

	@Before
	public void start() throws Exception {
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		fendelor.navigation3.TrackManagementDialog.resetFilters(); // registered into the fresh settings again
		Logger.closeLogs(true); // a new process has no log path yet
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		idle();
		StartApp.frame(app);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private View decor() {
		return app.getWindow().getDecorView();
	}

	/** The view showing the text, or null. */
	public static TextView find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown()) {
			return (TextView) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TextView found = find(((ViewGroup) v).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	public static <T extends View> T find(View v, Class<T> type) {
		if (type.isInstance(v) && v.isShown()) {
			return type.cast(v);
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			T found = find(((ViewGroup) v).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Taps the row with the text in the list shown in root, as a tap on it does. */
	public static void tapRow(View root, String text) {
		ListView list = find(root, ListView.class);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (has(row, text)) {
				list.performItemClick(row, i, list.getItemIdAtPosition(i));
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean has(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (has(((ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Taps the main menu's tab with the title. */
	private void tapTab(String title) {
		TabWidget tabs = find(decor(), TabWidget.class);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (find(tabs.getChildAt(i), title) != null) {
				tabs.getChildAt(i).performClick();
				idle();
				return;
			}
		}
		throw new AssertionError("no tab " + title);
	}

	@Test
	public void rootTabShowsItsTitle() {
		tapTab(MenuCommand.ROOT.getLabel());
		assertNotNull(find(decor(), MenuCommand.MAP.getLabel()));
	}

	@Test
	public void mapLeavesTheMainMenu() {
		app.dispatch(MenuCommand.MAP);
		idle();
		assertSame(DisplayManager.getInstance().canvas, DisplayManager.getHost().getCurrentScreen());
		assertNull(find(decor(), StringTable.mainMenuTitle));
	}

	/** Presses and releases the key over the app's window, as the device does. */
	private void press(int key) {
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
		idle();
	}

	@Test
	public void theMenuKeyAndBackOverTheMapOpenTheMainMenuAgain() throws Exception {
		tapTab(MenuCommand.ROOT.getLabel());
		tapRow(decor(), MenuCommand.MAP.getLabel());
		assertNull(find(decor(), TabWidget.class));
		press(KeyEvent.KEYCODE_MENU);
		assertNotNull(find(decor(), TabWidget.class));
		tapTab(MenuCommand.ROOT.getLabel());
		tapRow(decor(), MenuCommand.MAP.getLabel());
		// Back closes the layer menu the map button opened, then shows the main menu
		LayerMenuTest.tapMapButton(app);
		assertNotNull(find(decor(), TabWidget.class));
		press(KeyEvent.KEYCODE_BACK);
		assertNull(find(decor(), TabWidget.class));
		press(KeyEvent.KEYCODE_BACK);
		assertNotNull(find(decor(), StringTable.mainMenuTitle));
		assertFalse(app.isFinishing());
		// HELP, About, OK: the map is in front, the menu key opens the main menu
		tapTab(MenuCommand.ROOT.getLabel());
		tapRow(decor(), MenuCommand.HELP.getLabel());
		tapRow(((AlertDialog) DisplayManager.getHost().getCurrentScreen().getView()).getWindow().getDecorView(), StringTable.aboutTitle);
		// the about screen is opened from a worker thread
		for (int i = 0; i < 500 && !(DisplayManager.getHost().getCurrentScreen() instanceof AboutScreen); i++) {
			Thread.sleep(20);
			idle();
		}
		((AlertDialog) DisplayManager.getHost().getCurrentScreen().getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertNull(find(decor(), StringTable.mainMenuTitle));
		press(KeyEvent.KEYCODE_MENU);
		assertNotNull(find(decor(), StringTable.mainMenuTitle));
		// Back over the shown main menu ends the app
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}

	@Test
	public void theMenuKeyOverTheLayerMenuShowsTheMainMenuAlone() throws Exception {
		tapTab(MenuCommand.ROOT.getLabel());
		tapRow(decor(), MenuCommand.MAP.getLabel());
		LayerMenuTest.tapMapButton(app);
		press(KeyEvent.KEYCODE_MENU);
		assertNotNull(find(decor(), StringTable.mainMenuTitle));
		// no layer menu hidden under it: Back over the main menu ends the app
		press(KeyEvent.KEYCODE_BACK);
		assertTrue(app.isFinishing());
	}

	@Test
	public void helpOpensTheHelpMenuWhoseBackReturnsToTheMainMenu() {
		tapTab(MenuCommand.ROOT.getLabel());
		tapRow(decor(), MenuCommand.HELP.getLabel());
		MainMenuScreen help = (MainMenuScreen) DisplayManager.getHost().getCurrentScreen();
		AlertDialog dialog = (AlertDialog) help.getView();
		assertTrue(dialog.isShowing());
		tapRow(dialog.getWindow().getDecorView(), StringTable.documentationTitle);
		assertEquals("http://docs.example/documentation/symbols.html", shadowOf(app).getNextStartedActivity().getDataString());
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertNotNull(find(decor(), StringTable.mainMenuTitle));
	}

	@Test
	public void theGpsMenusZurueckAndBackLeadToTheMainMenu() {
		for (boolean back : new boolean[] { false, true }) {
			tapTab(MenuCommand.ROOT.getLabel());
			tapRow(decor(), MenuCommand.GPS.getLabel());
			AlertDialog gps = (AlertDialog) DisplayManager.getHost().getCurrentScreen().getView();
			if (back) { // the device hands Back to the dialog in front
				gps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				gps.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			} else {
				find(gps.getWindow().getDecorView(), StringTable.backLabel).performClick();
			}
			idle();
			assertSame(DisplayManager.getInstance().canvas, DisplayManager.getHost().getCurrentScreen());
			assertNotNull(find(decor(), StringTable.mainMenuTitle));
		}
	}

	@Test
	@Config(qualifiers = "w340dp") // the search plug-in
	public void backOverThePlaceSearchClosesItThenOpensTheMainMenu() {
		tapRow(decor(), MenuCommand.SEARCH_LOCAL.getLabel());
		assertNotNull(find(decor(), SearchableBar.class));
		press(KeyEvent.KEYCODE_BACK);
		assertNull(find(decor(), SearchableBar.class));
		assertFalse(app.isFinishing());
		press(KeyEvent.KEYCODE_BACK);
		assertNotNull(find(decor(), StringTable.mainMenuTitle));
	}

	@Test
	@Config(qualifiers = "w340dp") // the search plug-in
	public void backAndZurueckCloseTheHistoryAndTheFavourites() {
		tapRow(decor(), MenuCommand.HISTORY.getLabel());
		AlertDialog list = (AlertDialog) ShadowDialog.getLatestDialog();
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		list.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(list.isShowing());
		// the map is in front: the menu key opens the main menu again
		press(KeyEvent.KEYCODE_MENU);
		tapRow(decor(), MenuCommand.DIRECTORY.getLabel());
		list = (AlertDialog) ShadowDialog.getLatestDialog();
		find(list.getWindow().getDecorView(), StringTable.backLabel).performClick();
		idle();
		assertFalse(list.isShowing());
		press(KeyEvent.KEYCODE_MENU);
		assertNotNull(find(decor(), StringTable.mainMenuTitle));
	}

	@Test
	public void theHelpMenuSendsTheErrorReportToAMailApp() throws InterruptedException {
		tapTab(MenuCommand.ROOT.getLabel());
		tapRow(decor(), MenuCommand.HELP.getLabel());
		AlertDialog dialog = (AlertDialog) ((MainMenuScreen) DisplayManager.getHost().getCurrentScreen()).getView();
		tapRow(dialog.getWindow().getDecorView(), StringTable.sendLogTitle);
		// the report is built on a worker thread, then handed on
		Intent chooser = null;
		for (int i = 0; i < 500 && chooser == null; i++) {
			Thread.sleep(20);
			idle();
			chooser = shadowOf(app).getNextStartedActivity();
		}
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
		assertEquals("support@trailguide.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// the log's last lines: the storages the start looked at, written into navlog.txt
		String body = mail.getStringExtra(Intent.EXTRA_TEXT);
		assertTrue(body, body.contains("Root: "));
		// then one "key value;" line per setting, with its stored value
		assertTrue(body, body.contains("use ape dir 0;"));
		assertTrue(new java.io.File(UriUtil.toAbsolutePath(app.getString("app")), "navlog.txt").isFile());
	}

	/** Opens the settings from the main menu's ROOT tab. */
	private PropertyScreen openSettings() {
		tapTab(MenuCommand.ROOT.getLabel());
		tapRow(decor(), MenuCommand.PROPERTIES.getLabel());
		return (PropertyScreen) DisplayManager.getHost().getCurrentScreen();
	}

	private static Item item(PropertyScreen screen, String name) {
		for (int i = 0; i < screen.size(); i++) {
			if (screen.get(i) instanceof FormItem && name.equals(((FormItem) screen.get(i)).getLabel())) {
				return screen.get(i);
			}
		}
		throw new AssertionError("no setting " + name);
	}

	private static void ok(PropertyScreen screen) {
		((AlertDialog) screen.getView()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
	}

	@Test
	public void aRefusedValueSavesNoSetting() {
		PropertyScreen screen = openSettings();
		((TextField) item(screen, StringTable.fpsNormalTitle)).setString("25");
		((TextField) item(screen, StringTable.heightFactorTitle)).setString("20");
		ok(screen);
		assertSame(screen, DisplayManager.getHost().getCurrentScreen());
		assertEquals("20", PropertyManager.getInstance().getString("prop_3d_fps_normal"));
		assertEquals("100", PropertyManager.getInstance().getString("prop_3d_heightfactor"));
	}

	@Test
	public void aColourChosenInThePaletteIsSavedAndRead() {
		PropertyScreen screen = openSettings();
		ColorSwatch swatch = (ColorSwatch) item(screen, StringTable.trackColorTitle);
		swatch.getContentView().performClick();
		idle();
		// the palette (PaletteScreen) opens over the settings; each row shows its colour
		TextView yellow = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ColorPalette.yellow.label);
		assertEquals(ColorPalette.yellow.argb, ((GradientDrawable) yellow.getBackground().getCurrent()).getColor().getDefaultColor());
		yellow.performClick();
		idle();
		assertEquals(ColorPalette.yellow, swatch.getColor());
		ok(screen);
		assertEquals(ColorPalette.yellow.argb, PropertyManager.getInstance().getLevel("trk.color"));
		assertEquals(ColorPalette.yellow.argb, MapSymbols.trackColor[0]);
	}

	/** "use ape dir" set to its second choice: the tracks are copied into the tracks folder tracks are now kept in. */
	@Test
	public void theApeDirSettingCopiesTheTracksIntoTheNewTracksFolder() throws Exception {
		String before = TrackPaths.getTracksPath();
		java.nio.file.Files.write(new java.io.File(UriUtil.toAbsolutePath(before), "a.trk").toPath(), new byte[] { 1 });
		PropertyScreen screen = openSettings();
		for (int i = 0; i < screen.size(); i++) { // the popup with its choices, its second choice picked
			if (screen.get(i) instanceof javax.microedition.ui.ChoiceGroup && StringTable.fa[1].equals(((javax.microedition.ui.ChoiceGroup) screen.get(i)).getString(1))) {
				((javax.microedition.ui.ChoiceGroup) screen.get(i)).setSelectedIndex(1, true);
			}
		}
		ok(screen);
		String after = TrackPaths.getTracksPath();
		assertFalse(after.equals(before));
		// copied on a worker thread, then told
		for (int i = 0; i < 100 && find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), after) == null; i++) {
			Thread.sleep(20);
			idle();
		}
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), StringTable.fb));
		assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), after));
		assertTrue(new java.io.File(UriUtil.toAbsolutePath(after), "a.trk").isFile());
	}

	/**
	 * The texts of a device in Korean. Its own sandbox (instrumentedPackages): the tables are
	 * statics the other tests must not see in Korean.
	 */
	@Test
	@Config(qualifiers = "ko", instrumentedPackages = "shared.onyx.langjava")
	public void aKoreanDeviceGetsTheKoreanTexts() {
		assertEquals("현재지도 위치", shared.onyx.langjava.StringTable.currentMapPosition);
	}

	/** Runs the screen's command with the label: its button, or the entry of its "more" menu. */
	private static void command(javax.microedition.ui.Form screen, String label) {
		AlertDialog dialog = (AlertDialog) screen.getView();
		for (int slot : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL }) {
			android.widget.Button button = dialog.getButton(slot);
			if (button != null && button.isShown() && label.equals(button.getText().toString())) {
				button.performClick();
				idle();
				return;
			}
		}
		find(dialog.getWindow().getDecorView(), StringTable.more).performClick();
		idle();
		tapRow(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label);
	}

	/** Opens the sound settings through the settings' sound command. */
	private SoundSettingsForm openSounds() {
		SoundManager.instance = new SoundManager(); // made once a process: one for these fresh settings
		command(openSettings(), StringTable.soundSettingsTitle);
		return (SoundSettingsForm) DisplayManager.getHost().getCurrentScreen();
	}

	@Test
	public void aSoundSwitchedOnInTheSoundSettingsIsStored() {
		SoundSettingsForm sounds = openSounds();
		find(shown(sounds), StringTable.standardSoundName).performClick();
		idle();
		assertTrue(SoundManager.instance.standard.enabled);
		assertTrue(PropertyManager.getInstance().getString("sound_config").startsWith("id=0;enabled=1;"));
		assertTrue(new SoundManager().standard.enabled);
	}

	private static View shown(javax.microedition.ui.Displayable screen) {
		return ((AlertDialog) screen.getView()).getWindow().getDecorView();
	}

	/**
	 * Tapping a sound's row (beside its check box) opens its editor, whose recorder records AMR into
	 * the sounds folder; the recording becomes the sound's file. Under Robolectric the recorder
	 * writes no file, so what it is set to record is checked.
	 */
	@Test
	public void aSoundRecordedInItsEditorBecomesItsFile() throws Exception {
		shadowOf(app.getPackageManager()).setSystemFeature(android.content.pm.PackageManager.FEATURE_MICROPHONE, true);
		SoundSettingsForm sounds = openSounds();
		((View) find(shown(sounds), StringTable.standardSoundName).getParent()).performClick();
		idle();
		find(shown(DisplayManager.getHost().getCurrentScreen()), StringTable.recordSoundLabel).performClick();
		idle();
		SoundRecordForm record = (SoundRecordForm) DisplayManager.getHost().getCurrentScreen();
		find(shown(record), StringTable.startRecordingLabel).performClick();
		idle();
		Field lifecycle = SoundRecordForm.class.getDeclaredField("recorder");
		lifecycle.setAccessible(true);
		Object recording = lifecycle.get(record);
		Field captured = recording.getClass().getDeclaredField("val$recorder");
		captured.setAccessible(true);
		ShadowMediaRecorder recorder = shadowOf((MediaRecorder) captured.get(recording));
		String file = app.getFolder("sounds") + "Standard.amr";
		assertEquals(ShadowMediaRecorder.STATE_RECORDING, recorder.getState());
		assertEquals(MediaRecorder.OutputFormat.AMR_NB, recorder.getOutputFormat());
		assertEquals(UriUtil.toAbsolutePath(file), recorder.getOutputPath());
		assertTrue(new java.io.File(recorder.getOutputPath()).getParentFile().isDirectory());
		find(shown(record), StringTable.stopRecordingLabel).performClick();
		idle();
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, recorder.getState());
		assertEquals(file, SoundManager.instance.standard.soundName);
		assertTrue(PropertyManager.getInstance().getString("sound_config").startsWith("id=0;enabled=0;vibrate=1;soundfile=" + file + "@"));
	}

	/**
	 * "Datei wählen" lists the sounds folder in the widget area in place of the editor; the file
	 * chosen becomes the sound's file, and the reset item brings back its own.
	 */
	@Test
	public void aSoundFileChosenInItsEditorIsItsFileUntilReset() throws Exception {
		java.io.File folder = new java.io.File(UriUtil.toAbsolutePath(app.getFolder("sounds")));
		folder.mkdirs();
		new java.io.File(folder, "beep.mp3").createNewFile();
		SoundSettingsForm sounds = openSounds();
		((View) find(shown(sounds), StringTable.alarmSoundName).getParent()).performClick();
		idle();
		javax.microedition.ui.Displayable edit = DisplayManager.getHost().getCurrentScreen();
		find(shown(edit), StringTable.chooseFileLabel).performClick();
		idle();
		assertFalse(((AlertDialog) edit.getView()).isShowing());
		tapRow(decor(), "beep.mp3");
		assertTrue(((AlertDialog) edit.getView()).isShowing());
		assertNull(find(decor(), ListView.class));
		assertEquals(app.getFolder("sounds") + "beep.mp3", SoundManager.instance.alarm.soundName);
		assertTrue(PropertyManager.getInstance().getString("sound_config").contains("id=3;enabled=1;vibrate=1;soundfile=" + app.getFolder("sounds") + "beep.mp3@"));
		find(shown(edit), StringTable.resetSoundLabel).performClick();
		idle();
		assertEquals("Alarm", SoundManager.instance.alarm.soundName);
	}
}
