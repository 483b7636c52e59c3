package fendelor.apps.common;

import javax.microedition.midlet.MIDlet;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.MenuModel;
import shared.onyx.events.observer.ChangeNotifier;
import shared.onyx.web.ParsedUrl;
import shared.onyx.command.Marker;
import fendelor.account.AccountHost;
import fendelor.apps.common.events.EventRegistry;
import fendelor.contacts.NmsMessage;
import fendelor.history.History;
import onyx.android.AndroidPlatform;
import app.map3.LocationHolder;
import app.map3.MapView;
import fendelor.map.atlas.MapDescriptor2;

/**
 * Services of the running application. AppContext holds the current one and reaches it through
 * AppContext.getApp.
 */
public interface AppHost extends Runnable, Marker {

	History getCanvas();

	void onPause();

	ApplicationState getState();

	boolean isPaused();

	MenuModel getStorage();

	boolean isRunning();

	int getScreenWidth();

	void showMenu();

	void showMap();

	void showSettings();

	void showInfo();

	void showHelp();

	void showScores();

	void showStart();

	void showLoading();

	void showGame();

	void showExit();

	int getScore();

	AccountHost getSound();

	void runOnUi(Runnable task, ExecutorId eid);

	void requestPermission(String name, shared.onyx.util.Callback callback);

	void setVisibleItem(NmsMessage message, boolean flag);

	boolean loadMapFrom(MapDescriptor2 descriptor, LocationHolder holder,
			MapView.MapType type);

	boolean loadData(byte[] data);

	String translate(String string);

	String readSetting(String string);

	MIDlet getMidlet();

	void openLink(ParsedUrl url);

	void setSoundEnabled(boolean enabled);

	String getString(String key);

	/**
	 * May yield null; the tasks made by AppContext.createQuitTask and createRefreshTask check for
	 * it.
	 */
	MapController getMapController();

	void applyOptions(LaunchOptions options);

	Callback getCallback();

	/**
	 * Callers treat null as an absent property, as for Net, DeviceID and Model.
	 */
	String getEnvProperty(String name);

	SettingsSink getSettings();

	GameView getView();

	void hideAll();

	boolean isCancelled();

	void save();

	void stop();

	ScreenController getScreenController();

	ListenerRegistry getListeners();

	TaskRunner getTaskRunner();

	void refresh();

	ChangeNotifier<Coordinate> getAnimations();

	/**
	 * Backs AppContext.registerListener and postEvent, and AppContext.setApp clears it whenever a
	 * host is installed.
	 */
	EventRegistry getCommands();

	ThemeSet getColors();

	void onResume();

	/**
	 * Dialogs calls it when Yes answers a confirmation, with the prompt flag the dialog was opened
	 * with.
	 */
	void onConfirm(boolean prompt);

	/**
	 * Hands the URL to the app's URL handlers, as a VIEW intent does; openLink is the same.
	 */
	void openUrl(ParsedUrl url);

	/**
	 * Same as applyOptions.
	 */
	void launch(LaunchOptions options);

	/**
	 * Same as applyOptions.
	 */
	void open(LaunchOptions options);

	/**
	 * The app's folders by their ids ("app", "maps", "tracks", "touren", "media", ...), as
	 * readSetting gives them.
	 */
	String getPath(String folder);

	String getDirectory(String folder);

	String getFolder(String folder);

	String getFolderPath(String folder);

	String getDataPath(String folder);

	String getPref(String folder);

	String getProperty(String folder);

	/**
	 * The folder in the stored app folder, as getString gives it: the default tracks folder, and
	 * the other side when the tracks move between the two.
	 */
	String getDefaultDirectory(String folder);

	String getAlternatePath(String folder);

	/**
	 * The same history as getCanvas.
	 */
	History getHistory();

	History getDisplayContext();

	/**
	 * Brings the app's activity to the front, e.g. for a navigation alert.
	 */
	void bringToFront();

	/**
	 * The device platform: system properties and opening URLs in other apps.
	 */
	AndroidPlatform getPlatform();

	/**
	 * Named so as not to clash with Context.getDisplay() of the activity that implements it.
	 */
	History getHostDisplay();

	boolean isVisible();

	/**
	 * LicenseManager tells the host that the content with this id is now licensed.
	 */
	void onLicenseAdded(byte[] contentId);

	/**
	 * Whether a long press on the map may start following the position: a position source runs.
	 */
	boolean isTrackingAllowed();
}
