package fendelor.apps.navBrowser;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Hashtable;
import java.util.Vector;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.DisplayController;

import app.map2.MapScreenHost;
import app.map3.InfoPane;
import app.map3.LocationHolder;
import app.map3.MapView;
import app.map3.VisibilityManager;
import app.services.ServiceLocator;
import fendelor.account.AccountHost;
import fendelor.account.AccountStore;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ApplicationState;
import fendelor.apps.common.Callback;
import fendelor.apps.common.Dispatcher;
import fendelor.apps.common.GameView;
import fendelor.apps.common.LaunchOptions;
import fendelor.apps.common.ListenerRegistry;
import fendelor.apps.common.MapController;
import fendelor.apps.common.ScreenController;
import fendelor.apps.common.SessionTimer;
import fendelor.apps.common.SettingsSink;
import fendelor.apps.common.TaskRunner;
import fendelor.apps.common.ThemeSet;
import fendelor.apps.common.events.EventDispatcher;
import fendelor.apps.common.events.EventRegistry;
import fendelor.apps.navBrowser.init.step.InitStepRunner;
import fendelor.apps.navBrowser.interaction.base.InteractionRegistry;
import fendelor.contacts.NmsMessage;
import fendelor.geo.IntervalTimer;
import fendelor.geo.Service2;
import fendelor.gps.GpsMenuScreen;
import fendelor.history.History;
import fendelor.license.LicenseManager;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.navigation.NavIcons;
import fendelor.navigation3.RouteRouter;
import fendelor.plugin.PluginManager;
import fendelor.plugin.map.MapPlugin;
import fendelor.store.AppInfo;
import fendelor.store.PropertyManager;
import fendelor.trackmenu.TrackOperationRegistry;
import fendelor.ui.Dialogs;
import fendelor.ui.Group;
import fendelor.ui.DisplayManager;
import fendelor.ui.MainMenuScreen;
import fendelor.ui.Splash;
import onyx.android.AndroidBackend;
import onyx.android.AndroidNavigation;
import onyx.android.AndroidPlatform;
import onyx.billing.AppPayment;
import onyx.platform.AppInitializer;
import onyx.resource.MidletResourceSource;
import onyx.resource.Resources;
import shared.onyx.events.observer.ChangeNotifier;
import shared.onyx.events.observer.ListenerList;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.FixListener;
import shared.onyx.lang.StringTable;
import shared.onyx.lang.StringTableManager;
import shared.onyx.menu.Listener;
import shared.onyx.menu.MenuConfig;
import shared.onyx.menu.MenuContainer;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.menu.MenuScreen;
import shared.onyx.microedition.lcdui.PopupHandler;
import shared.onyx.service.AbstractService;
import shared.onyx.service.BackendHost;
import shared.onyx.service.RouteFinder;
import shared.onyx.service.Transport;
import shared.onyx.service.RouteListener;
import shared.onyx.service.PositionListener;
import shared.onyx.service.Sink;
import shared.onyx.service.TokenSource;
import app.device.ImageCapture;
import shared.onyx.sound.NotificationSound;
import shared.onyx.sound.SoundNames;
import shared.onyx.ui.Attachable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuModel;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

/**
 * The app's launcher activity and running host. Creating it wires the platform into the shared
 * code, loads the string tables of the device language, sets up the display and shows the splash;
 * once the splash has painted, run() builds the main menu (the MenuCommand.TOP_LEVEL tree), loads
 * the plug-ins and shows the main canvas with the menu. A VIEW intent's URL goes to the
 * RequestRouter. The host dispatches the ROOT commands of the menu itself.
 */
public class NavBrowser extends MIDlet implements AppHost {

	/** The running instance, for code that runs while no host is installed in AppContext. */
	public static NavBrowser instance;

	private final EventDispatcher commands = new EventDispatcher();
	private final ListenerList<Coordinate> animations = new ListenerList<Coordinate>();
	private FolderResolver folders;
	private ApplicationState state;
	private RequestRouter router;
	private MenuScreen mainMenu;
	private final Hashtable<MenuCommand, MenuContainer> tabs = new Hashtable<MenuCommand, MenuContainer>();
	private final DynamicArray<MenuEntry> menuEntries = new DynamicArray<MenuEntry>();
	private final ThemeSet menus = new MainMenus();
	private final HostListeners listeners = new HostListeners();
	private boolean running;
	private boolean paused;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		instance = this;
		AppContext.setApp(this);
		TaskExecutor.resetAll();
		AppInitializer.getInstance().initialize(AndroidPlatform.instance);
		// Icons and raw files come from the app's /res folders.
		Resources.setSource(new MidletResourceSource());
		// Before any class reads its texts from the tables (MenuCommand reads them once).
		new StringTableManager.LoadStrings(AndroidPlatform.instance.getLanguage(), StringTable.class,
				shared.onyx.langjava.StringTable.class);
		AndroidPlatform.instance.onStart();
		AppPayment.init(this);
		ServiceLocator.getInstance().setServices(new AbstractService() {
			@Override
			public RouteFinder createRouteFinder() {
				return new RouteRouter();
			}

			private final BackendHost session = new AndroidBackend();

			private final Transport images = new ImageCapture();

			private final AndroidNavigation handOff = new AndroidNavigation();

			/** Navigation to a position in another app. */
			@Override
			public PositionListener getStore() {
				return handOff;
			}

			/** Sharing a track's file with another app. */
			@Override
			public Sink getCredentials() {
				return handOff;
			}

			/** Error reports handed to a mail app. */
			@Override
			public RouteListener getSensors() {
				return handOff;
			}

			/** Picks, takes and loads the images of waypoints. */
			@Override
			public Transport getNotifier() {
				return images;
			}

			@Override
			public BackendHost getSession() {
				return session;
			}

			private final shared.onyx.service.Requester archives = new shared.onyx.file.ZipRequester();

			/** Fetches and unpacks archives (the maps of an opened .zip). */
			@Override
			public shared.onyx.service.Requester getLocation() {
				return archives;
			}

			/** The account's tokens, which licence requests send. */
			@Override
			public TokenSource getBackend() {
				return account;
			}

			private final app.device.AntPlusHeartRateSensor heartRate = new app.device.AntPlusHeartRateSensor();

			/** The heart-rate sensors there are: the ANT+ one. */
			@Override
			public shared.onyx.service.ServiceState[] getStates() {
				return new shared.onyx.service.ServiceState[] { heartRate };
			}

			/** The chosen heart-rate sensor; until a choice is kept, the ANT+ one is chosen. */
			@Override
			public shared.onyx.service.ServiceState getCurrentState() {
				if (AppInitializer.getApp().getPrefs().getString("HeartRateServiceState_selectedService") == null) {
					selectService(heartRate);
				}
				return getSelectedService();
			}

			/** The external service (onyx.services), bound at start; absent, it offers its download. */
			private final app.device.ServiceBinder external = app.device.ServiceBinder.connect(NavBrowser.this);

			/** The session paths are opened in (LoaderFactory.open). */
			@Override
			public shared.onyx.service.Session getMedia() {
				return external;
			}

			@Override
			public shared.onyx.service.MediaSource getRoutes() {
				return external;
			}
		});
		folders = new FolderResolver();
		state = new ApplicationState();
		DisplayManager.init(DisplayController.getInstance((MIDlet) this));
		DisplayManager.getInstance().applySettings();
		AppContext.updateFlags(false);
		SessionTimer.startSession();
		Splash splash = new Splash(AppInfo.getProductName(), "l_logo.png") {
			@Override
			public void onLoaded() {
				NavBrowser.this.run();
			}
		};
		DisplayManager.getHost().navigateTo(splash);
	}

	/**
	 * The second half of the start, after the splash has painted: main menu, plug-ins, main canvas,
	 * then the URL the app was started with.
	 */
	@Override
	public void run() {
		if (running) {
			return;
		}
		running = true;
		chooseAppFolder();
		// The plug-ins add their entries to the main menu and bind those of their commands.
		buildMainMenu();
		NavIcons.init();
		PluginManager.loadAll(this);
		LicenseManager.initialize();
		TrackOperationRegistry.registerAll(getStorage());
		new InteractionRegistry().initAll(this);
		// the live statistics, which register the exercise profile's settings
		fendelor.stats.StatisticManagerImpl.getInstance();
		// The code keeps no earlier version, so each start counts as fresh (once-steps run once).
		new InitStepRunner(this, PropertyManager.getInstance()).runSteps(null, null);
		DisplayManager.getInstance().configureTransform();
		DisplayManager.attachCanvas();
		// the hot-button bars and the info pane are drawn over the 2D map
		MapScreenHost.get(this).getMap().setOverlay(mapOverlay);
		addMapButtons();
		// the atlases of the maps folder, loaded as the map browser does when the folder has changed
		getMapBrowser().refreshMaps(0, null);
		showMenu();
		handleIntent(getIntent());
	}

	/**
	 * The app folder ("app"): on a fresh start, or when the stored one is gone, the storage is
	 * chosen (a single one without asking) and its navbr folder made; the folder setting carries
	 * the "..." item that chooses the storage again and moves the maps. The log (navlog.txt) and,
	 * once the folder is known, navbr.info are written in the app folder.
	 */
	private void chooseAppFolder() {
		PropertyManager.getInstance().register("app", null, new shared.onyx.util.MenuItem2(2, 1, 2, StringTable.F,
				StringTable.ao).setHolder(MapSetupManager.instance.createMenuItem(folders)));
		if (folders.getMapFolder() == null || !shared.onyx.file.FileTask.exists(folders.getMapFolder())) {
			MapSetupManager.instance.chooseStorage(folders, true, new PairAction() {
				@Override
				public void apply(fendelor.store.FileEntry current, fendelor.store.FileEntry target) {
					if (target != null) {
						shared.onyx.file.FileTask.createDirectory(target.getNavbrPath());
						folders.setMapFolder(target.getNavbrPath());
						Logger.setLogPath(folders.getMapFolder() + "navlog.txt");
						// the storages were listed before the folder was made: "..." lists them anew
						folders.rescan();
						writeNavInfo();
					}
				}
			});
		} else {
			Logger.setLogPath(folders.getMapFolder() + "navlog.txt");
			writeNavInfo();
		}
	}

	/**
	 * navbr.info (the device's and the app's properties) is written into the app folders once per
	 * version: the version it records is 6.
	 */
	private void writeNavInfo() {
		try {
			if (PropertyManager.getInstance().getInt("navbr.info version") != 6) {
				NavInfoWriter.writeAllNavInfo();
			}
		} catch (Exception e) {
			Logger.logErrorWithCause("navbr.info", e);
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		if (running) {
			handleIntent(intent);
		}
	}

	/**
	 * A VIEW intent's URL (apemap:, geo: or a file) is handed to the RequestRouter.
	 */
	private void handleIntent(Intent intent) {
		Uri data = intent != null && Intent.ACTION_VIEW.equals(intent.getAction()) ? intent.getData() : null;
		if (data != null) {
			openUrl(new ParsedUrl(data.toString()));
		}
	}

	@Override
	public void openUrl(ParsedUrl url) {
		if (router == null) {
			router = new RequestRouter();
		}
		TaskExecutor.execute2(router.handleAsync(router, url, new ValueCallback<String>() {
			@Override
			public void accept(String message) {
				Dialogs.showAlert(StringTable.errorTitle, message);
			}
		}));
	}

	@Override
	public void openLink(ParsedUrl url) {
		openUrl(url);
	}

	// ----------------------------------------------------------------------------------------
	// main menu

	/**
	 * One tab per TOP_LEVEL head with an entry for each command under it, in command order, which
	 * plug-ins bind. The host's own listener serves the ROOT commands.
	 */
	private void buildMainMenu() {
		mainMenu = new MenuScreen(new MenuConfig(MIDlet.getWidthPixels(), MIDlet.getHeightPixels(), new Attachable() {
			@Override
			public void attach(PopupHandler menu) {
				// Shown over the main canvas.
				menu.onEvent(DisplayManager.getInstance().canvas, 0, null);
			}
		}));
		mainMenu.setTitle(StringTable.mainMenuTitle);
		Listener rootCommands = new Listener() {
			@Override
			public void onAction(Object item) {
				if (item instanceof MenuItemDef) {
					dispatch(((MenuItemDef) item).getResource());
				}
			}
		};
		MenuCommand[] all = allCommands();
		for (MenuCommand head : MenuCommand.TOP_LEVEL) {
			MenuContainer tab = mainMenu.createItem(new MenuItemDef(head, null));
			tabs.put(head, tab);
			for (MenuCommand command : all) {
				// Section heads (orders in thousands) report ROOT as their parent too.
				if (command != head && command.getParent() == head && command.getOrder() % 1000 != 0) {
					MenuEntry entry = tab.addEntry(new MenuItemDef(command, head == MenuCommand.ROOT ? rootCommands : null), false);
					menuEntries.add(entry);
				}
			}
			tab.relayout();
		}
	}

	/**
	 * The MenuCommand constants, sorted by their order.
	 */
	private static MenuCommand[] allCommands() {
		DynamicArray<MenuCommand> found = new DynamicArray<MenuCommand>();
		for (Field f : MenuCommand.class.getFields()) {
			if (Modifier.isStatic(f.getModifiers()) && f.getType() == MenuCommand.class) {
				try {
					MenuCommand c = (MenuCommand) f.get(null);
					if (c != null && !found.contains(c)) {
						found.add(c);
					}
				} catch (IllegalAccessException e) {
					Logger.logErrorWithCause("menu command " + f.getName(), e);
				}
			}
		}
		MenuCommand[] result = found.toArray(new MenuCommand[found.size()]);
		java.util.Arrays.sort(result, new java.util.Comparator<MenuCommand>() {
			@Override
			public int compare(MenuCommand a, MenuCommand b) {
				return a.getOrder() - b.getOrder();
			}
		});
		return result;
	}

	/**
	 * Runs a ROOT command of the main menu.
	 */
	void dispatch(MenuCommand command) {
		try {
			if (command == MenuCommand.MAP) {
				// the 2D map's layer with its map button, also before a map is loaded
				if (mapView3d == null) {
					MapScreenHost.get(this).getMap().invalidateLayout();
				}
				showMap();
			} else if (command == MenuCommand.CLOSE_MAP) {
				// the 3D or vector view shown stops as the 2D map does
				if (mapView3d != null) {
					mapView3d.layoutChanged();
					mapView3d = null;
				}
				app.map2.MapScreenHost.get(this).getMap().stop();
			} else if (command == MenuCommand.GPS) {
				new GpsScreen(this).resume();
			} else if (command == MenuCommand.HELP) {
				// The help menu; its Back leads home and the main menu opens again there.
				DisplayManager.getHost().navigateTo(new MainMenuScreen(false, false) {
					@Override
					public void openHome() {
						super.openHome();
						showMenu();
					}
				});
			} else if (command == MenuCommand.PROPERTIES) {
				showSettings();
			} else if (command == MenuCommand.EXIT) {
				showExit();
			} else if (command == MenuCommand.WHISTLE) {
				new NotificationSound(new DynamicArray(), StringTable.whistleTitle, StringTable.whistleDescription,
						true, new SoundNames("Alarm"), false).play();
			}
		} catch (Exception e) {
			Logger.reportError(StringTable.errorMessage, e);
		}
	}

	/**
	 * The main menu's entries; addEntry with the command of an existing entry gives that entry the
	 * new listener, any other definition becomes an entry of its command's tab.
	 */
	private class MainMenuEntries implements MenuContainer {

		@Override
		public MenuEntry addEntry(MenuItemDef def, boolean relayoutNow) {
			for (MenuEntry entry : menuEntries) {
				if (def.getResource() != null && entry.getDef().getResource() == def.getResource()) {
					entry.getDef().setListener(def.getListener());
					return entry;
				}
			}
			MenuContainer tab = def.getResource() != null ? tabs.get(def.getResource().getParent()) : null;
			if (tab == null) {
				tab = tabs.get(MenuCommand.ROOT);
			}
			MenuEntry entry = tab.addEntry(def, relayoutNow);
			menuEntries.add(entry);
			return entry;
		}

		@Override
		public DynamicArray<MenuEntry> getEntries() {
			return menuEntries;
		}

		@Override
		public void clearEntries() {
			for (MenuContainer tab : tabs.values()) {
				tab.clearEntries();
			}
			menuEntries.clear();
		}

		@Override
		public void refreshEntries() {
			for (MenuContainer tab : tabs.values()) {
				tab.refreshEntries();
			}
		}

		@Override
		public void relayout() {
			for (MenuContainer tab : tabs.values()) {
				tab.relayout();
			}
		}

		@Override
		public int getCount() {
			return menuEntries.size();
		}
	}

	/**
	 * The tabs of the main menu in TOP_LEVEL order, and the whole menu.
	 */
	private class MainMenus implements ThemeSet {
		private final MenuContainer menu = new MainMenuEntries();

		private MenuContainer tab(int index) {
			return tabs.get(MenuCommand.TOP_LEVEL[index]);
		}

		@Override
		public MenuContainer getImageA() {
			return tab(0);
		}

		@Override
		public MenuContainer getImageB() {
			return tab(1);
		}

		@Override
		public MenuContainer getImageC() {
			return tab(2);
		}

		@Override
		public MenuContainer getImageD() {
			return tab(3);
		}

		@Override
		public MenuContainer getImageE() {
			return tab(4);
		}

		@Override
		public MenuContainer getMenu() {
			return menu;
		}
	}

	/**
	 * The GPS menu over the app's position source.
	 */
	static class GpsScreen extends GpsMenuScreen {

		GpsScreen(AppHost app) {
			super(app);
		}

		@Override
		public void attachListener(FixListener fix) {
			Service2.getInstance().addListener(fix);
		}

		@Override
		public void detachListener(FixListener fix) {
			Service2.getInstance().removeListener(fix);
		}

		@Override
		public void openGps() {
			Service2.getInstance().setEnabled(true);
			Service2.refresh();
		}

		@Override
		public void closeGps() {
			Service2.stop();
		}

		@Override
		public void searchGps() {
			Service2.search();
		}

		@Override
		public boolean isGpsOpen() {
			return Service2.isSupported(Service2.getInstance().getMode());
		}

		@Override
		public void reload() {
			if (isShown()) resume();
		}
	}

	// ----------------------------------------------------------------------------------------
	// lifecycle

	/** The result of the store's purchase screen goes to the billing service. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppPayment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onPause() {
		super.onPause();
		if (running) {
			paused = true;
			save();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		paused = false;
	}

	@Override
	public boolean isPaused() {
		return paused;
	}

	@Override
	public boolean isRunning() {
		return running;
	}

	@Override
	public boolean isVisible() {
		return !MIDlet.isInBackground();
	}

	/**
	 * Keeps the used free session time; the settings are saved on every change anyway.
	 */
	@Override
	public void save() {
		SessionTimer.saveElapsed();
	}

	/**
	 * Stops the plug-ins and the session; the activity stays until finish.
	 */
	@Override
	public void stop() {
		if (running) {
			running = false;
			AppContext.postEvent(Dispatcher.EVENT_EXIT, null);
			PluginManager.unloadAll();
			SessionTimer.stopSession();
			AndroidPlatform.instance.onStop();
		}
	}

	/**
	 * A new licence changes what the session may show: the licence flags are read again.
	 */
	@Override
	public void onLicenseAdded(byte[] contentId) {
		AppContext.updateFlags(false);
	}

	@Override
	public boolean isTrackingAllowed() {
		return Service2.isSupported(Service2.getInstance().getMode());
	}

	@Override
	public void onConfirm(boolean prompt) {
		// A confirmed notice starts nothing in the code.
	}

	// ----------------------------------------------------------------------------------------
	// screens

	/** Over the main canvas the menu key opens the main menu again, the layer menu closed. */
	@Override
	public boolean onKeyDown(int keyCode, android.view.KeyEvent event) {
		if (keyCode == android.view.KeyEvent.KEYCODE_MENU && overCanvas()) {
			if (layerMenu != null && layerMenu.isShowing()) layerMenu.hide(false);
			showMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Back over the main canvas closes the layer menu, else shows the hidden main menu; over the
	 * shown one it ends the app. Over another screen (a dialog runs its back command itself) it
	 * closes the screen's widget, as the bar's left button does, and the map is in front again.
	 */
	@Override
	public void onBackPressed() {
		if (overCanvas() && layerMenu != null && layerMenu.isShowing()) {
			layerMenu.hide(false);
		} else if (overCanvas() && !mainMenu.isVisible()) {
			showMenu();
		} else if (running && !overCanvas()) {
			DisplayManager.handleItemRelease(DisplayManager.getHost().getCurrentScreen());
			DisplayManager.attachCanvas();
		} else {
			super.onBackPressed();
		}
	}

	private boolean overCanvas() {
		return running && DisplayManager.getHost().getCurrentScreen() == DisplayManager.getInstance().canvas;
	}

	@Override
	public void showMenu() {
		if (mainMenu != null) {
			mainMenu.setVisible(true);
		}
	}

	@Override
	public void showMap() {
		hideAll();
		DisplayManager.attachCanvas();
	}

	@Override
	public void showSettings() {
		DisplayManager.getHost().navigateTo(new fendelor.store.PropertyScreen());
	}

	@Override
	public void showInfo() {
		AppInfo.showAboutDialog();
	}

	@Override
	public void showHelp() {
		Dialogs.openPlatformUrl(MenuCommand.HELP.getHelpUrl());
	}

	@Override
	public void showScores() {
	}

	@Override
	public void showStart() {
		showMap();
	}

	@Override
	public void showLoading() {
		DisplayManager.setBusy(true);
	}

	@Override
	public void showGame() {
		showMap();
	}

	/**
	 * EXIT: saves, stops and finishes the activity.
	 */
	@Override
	public void showExit() {
		save();
		stop();
		finish();
	}

	@Override
	public void hideAll() {
		if (mainMenu != null && mainMenu.isVisible()) {
			mainMenu.setVisible(false);
		}
	}

	@Override
	public boolean isCancelled() {
		return DisplayManager.isCancelled();
	}

	@Override
	public void refresh() {
		DisplayManager.getInstance().canvas.repaint();
	}

	// ----------------------------------------------------------------------------------------
	// services

	@Override
	public MIDlet getMidlet() {
		return this;
	}

	@Override
	public AndroidPlatform getPlatform() {
		return AndroidPlatform.instance;
	}

	@Override
	public void bringToFront() {
		Intent intent = new Intent(this, NavBrowser.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		startActivity(intent);
	}

	@Override
	public int getScreenWidth() {
		return MIDlet.getWidthPixels();
	}

	@Override
	public void runOnUi(Runnable task, ExecutorId eid) {
		if (eid == null) {
			postOnUiThread(task);
		} else {
			TaskExecutor.execute(task, eid);
		}
	}

	@Override
	public String getEnvProperty(String name) {
		return getAppProperty(name);
	}

	@Override
	public EventRegistry getCommands() {
		return commands;
	}

	@Override
	public ChangeNotifier<Coordinate> getAnimations() {
		return animations;
	}

	@Override
	public ThemeSet getColors() {
		return menus;
	}

	@Override
	public ApplicationState getState() {
		return state;
	}

	@Override
	public void applyOptions(LaunchOptions options) {
		DisplayManager.fullscreenMode = options.isFullscreen();
		if (options.getMap() != null) {
			// the launch's steps (prompt, open, show, message) run on the map browser once its maps are loaded
			final fendelor.map.chain.StepChain chain = fendelor.map.chain.StepChain.build(this, options);
			runOnUi(new Runnable() {
				@Override
				public void run() {
					final app.map2.NavigationMapBrowser browser = getMapBrowser();
					browser.loadMapsLater(0, new Runnable() {
						@Override
						public void run() {
							runOnUi(new Runnable() {
								@Override
								public void run() {
									chain.accept(browser);
								}
							}, null);
						}
					});
				}
			}, null);
		}
	}

	@Override
	public void launch(LaunchOptions options) {
		applyOptions(options);
	}

	@Override
	public void open(LaunchOptions options) {
		applyOptions(options);
	}

	@Override
	public String translate(String string) {
		return string;
	}

	// Folders, by the ids FolderResolver knows ("app", "maps", "tracks", ...): most resolve in the
	// app folder on the internal storage, the default ones in the stored app folder.

	@Override
	public String readSetting(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getPath(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getDirectory(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getFolder(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getFolderPath(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getDataPath(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getPref(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getProperty(String folder) {
		return folders.resolveFolder(folder);
	}

	@Override
	public String getString(String folder) {
		return folders.getPathFor(folder);
	}

	@Override
	public String getDefaultDirectory(String folder) {
		return folders.getPathFor(folder);
	}

	@Override
	public String getAlternatePath(String folder) {
		return folders.getPathFor(folder);
	}

	// Facets of the map views, history, account, screens and POIs.

	/**
	 * The 2D map (NavigationMapScreen on the main canvas); the view around it is MapScreenHost.
	 */
	@Override
	public MapController getMapController() {
		// The view the map is shown in: the 3D or vector view while one is, else the 2D map.
		return mapView3d != null ? (MapController) mapView3d : app.map2.MapScreenHost.get(this).getMap();
	}

	/** The 3D or vector view loadMapFrom shows the map in (null while the 2D map is shown). */
	private MapView mapView3d;

	/**
	 * Shows the map in the view of the type (MAP_TYPE_FROM_DESCRIPTOR: the descriptor's own type):
	 * the 3D view, the vector view or the 2D map, placed as the holder says (may be null), and
	 * brings the main canvas with the map to the front. A 3D or vector view left is hidden.
	 */
	@Override
	public boolean loadMapFrom(MapDescriptor2 descriptor, LocationHolder holder, MapView.MapType type) {
		try {
			if (type == MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR) {
				type = descriptor.getMapType();
			}
			if (mapView3d != null && mapView3d.getMapType() != type) {
				// the view left is closed on the UI thread, as showMap below
				final MapView left = mapView3d;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						left.layoutChanged();
					}
				});
				mapView3d = null;
			}
			MapView map = app.map2.MapScreenHost.get(this).getMap();
			if (type == MapView.MapType.MAP_TYPE_VECTOR) {
				if (mapView3d == null) {
					mapView3d = app.map.MapFactory.createMap(getView(), null);
				}
				map = mapView3d;
				map.redraw();
			} else if (type == MapView.MapType.MAP_TYPE_3D) {
				// kept and shown once it has taken the map: refused (no height map), the map shown
				// before stays
				map = mapView3d != null ? mapView3d : new app.map3.Map3DView(getView());
			}
			boolean loaded = map.loadTile(descriptor, holder);
			if (type == MapView.MapType.MAP_TYPE_3D && loaded) {
				mapView3d = map;
				map.redraw();
			}
			if (loaded) {
				// a map loaded: its online map info is checked for an update (ApemapMapUpdateInteraction)
				AppContext.postEvent(Dispatcher.EVENT_NONE, descriptor);
			}
			// maps are also loaded on worker threads (an opened .apemap); the map is shown on the UI
			// thread (at once when this is it)
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showMap();
				}
			});
			return loaded;
		} catch (Exception e) {
			Logger.reportError(StringTable.errorMessage, e);
			return false;
		}
	}

	private History history;
	private History favourites;

	/**
	 * The favourites (FileHistory in the app folder, entries in the folders the user picks);
	 * entries are saved again when opened.
	 */
	@Override
	public History getCanvas() {
		if (favourites == null) {
			favourites = new fendelor.history.FileHistory("favourites.txt", 0, true);
		}
		return favourites;
	}

	@Override
	public History getHostDisplay() {
		return null;
	}

	/**
	 * The history: places found and last locations (FileHistory in the app folder).
	 */
	@Override
	public History getHistory() {
		if (history == null) {
			history = new fendelor.history.FileHistory("history.txt", 0, true);
		}
		return history;
	}

	@Override
	public History getDisplayContext() {
		return getCanvas();
	}

	// The map's overlays the host holds: the hot-button bars of the commands (getStorage) and the
	// info pane (getSettings), on one group for the map view to draw.
	final Group mapOverlay = new Group();
	private VisibilityManager hotButtons;
	private InfoPane infoPane;

	@Override
	public MenuModel getStorage() {
		if (hotButtons == null) {
			hotButtons = new VisibilityManager(mapOverlay);
		}
		return hotButtons;
	}

	/** The user's account, kept in the settings, on the account server. */
	private final AccountStore account = new AccountStore();

	private app.map3.LayerMenu layerMenu;

	/**
	 * The map button (opens the layer menu) and the orientation lock button, over the 2D map.
	 */
	private void addMapButtons() {
		final app.map2.NavigationMapScreen map = MapScreenHost.get(this).getMap();
		app.map3.MapMenuButton menuButton = new app.map3.MapMenuButton(map) {
			@Override
			public boolean onRelease(int x, int y) {
				if (getEnabled() && hitTest(x, y)) {
					openLayerMenu();
					return true;
				}
				return false;
			}
		};
		// beside the left hot-button bar, above the bottom edge
		menuButton.setPosition(new shared.onyx.geometry.Point(MIDlet.dpToPx(72), -MIDlet.dpToPx(40)));
		mapOverlay.addChild(menuButton);
		app.map3.LockButton lock = new app.map3.LockButton(map) {
			@Override
			public boolean onRelease(int x, int y) {
				if (getEnabled() && contains(x, y)) {
					toggleLock();
					return true;
				}
				return false;
			}
		};
		lock.setEnabled(true);
		mapOverlay.addChild(lock);
	}

	/**
	 * The layer menu: the map browser, the overlays, the POI categories and the layer commands of
	 * the view the map is shown in (3D modes, vector themes).
	 */
	void openLayerMenu() {
		final app.poi.PoiManager pois = app.poi.PoiManager.getInstance();
		if (layerMenu == null) {
			layerMenu = new app.map3.LayerMenu(getMapBrowser(), new shared.onyx.poi.ui.PoiCategoryDialog(pois.getCategories(), pois.isPoisEnabled(), true) {
				@Override
				protected void onCategoriesSelected(DynamicArray<Integer> categories) {
					pois.setCategories(categories);
				}

				@Override
				protected void onFilterToggled(boolean checked) {
					pois.setPoisEnabled(checked);
				}
			}, new fendelor.apps.common.MapSelectionView(StringTable.xz));
		}
		layerMenu.applyLayers(null, ((MapView) getMapController()).getTileSource(), pois.getCategories(), pois.isPoisEnabled());
		layerMenu.show();
	}

	private app.map2.NavigationMapBrowser mapBrowser;

	/** The map browser of this start. */
	app.map2.NavigationMapBrowser getMapBrowser() {
		if (mapBrowser == null) {
			mapBrowser = new app.map2.NavigationMapBrowser(this);
		}
		return mapBrowser;
	}

	@Override
	public AccountHost getSound() {
		return account;
	}

	@Override
	public Callback getCallback() {
		return MapPlugin.getCallback();
	}

	@Override
	public SettingsSink getSettings() {
		if (infoPane == null) {
			infoPane = new InfoPane(MapScreenHost.get(this).getMap());
			mapOverlay.addChild(infoPane);
		}
		return infoPane;
	}

	@Override
	public GameView getView() {
		return MapScreenHost.get(this);
	}

	private final ScreenController screens = new TrackScreens(this);

	/** The tracks shown: recorded, loaded on the map, and the route to a target. */
	@Override
	public ScreenController getScreenController() {
		return screens;
	}

	@Override
	public ListenerRegistry getListeners() {
		return listeners;
	}

	/**
	 * Fix listeners go to the position source; registered interval timers are checked every
	 * TICK_MS on the UI thread (IntervalTimer.checkDue must be called at the smallest time unit)
	 * while any is registered.
	 */
	private class HostListeners implements ListenerRegistry, Runnable {
		private static final int TICK_MS = 100;
		private final Vector<IntervalTimer> timers = new Vector<IntervalTimer>();
		private final Handler ticker = new Handler(Looper.getMainLooper());

		@Override
		public void addHandler(FixListener listener) {
			Service2.getInstance().addListener(listener);
		}

		@Override
		public void register(IntervalTimer timer) {
			if (!timers.contains(timer)) {
				timers.addElement(timer);
				ticker.removeCallbacks(this);
				ticker.postDelayed(this, TICK_MS);
			}
		}

		@Override
		public void unregister(IntervalTimer timer) {
			timers.removeElement(timer);
		}

		@Override
		public void run() {
			Object[] due = timers.toArray();
			for (int i = 0; i < due.length; i++) {
				try {
					((IntervalTimer) due[i]).checkDue();
				} catch (Exception e) {
					Logger.logErrorWithCause("timer " + due[i], e);
				}
			}
			if (!timers.isEmpty()) {
				ticker.postDelayed(this, TICK_MS);
			}
		}
	}

	@Override
	public TaskRunner getTaskRunner() {
		return app.poi.PoiManager.getInstance();
	}

	/**
	 * Asks for the permission (a legacy download's name), then runs the callback once it is
	 * granted.
	 */
	@Override
	public void requestPermission(String name, final shared.onyx.util.Callback callback) {
		requestPermission(name, new android.support.v4.d.c<Boolean>() {
			@Override
			public void a(Boolean granted) {
				if (granted && callback != null) {
					callback.run();
				}
			}
		});
	}

	/**
	 * A message's positions (shown true) become the track shown on the map, named after the
	 * message, so the map the message is opened on draws them.
	 */
	@Override
	public void setVisibleItem(NmsMessage message, boolean flag) {
		if (flag && message.getAttachment() != null) {
			shared.onyx.track.Track positions = new shared.onyx.track.Track(
					shared.onyx.track.ExportOptionsFactory.getInstance().defaultOptions(), (String) null);
			positions.setDisplayName(message.name);
			// set by hand, without times: every position is kept, as in a handmade track
			positions.gapDetected = true;
			for (Coordinate position : message.getAttachment()) {
				positions.addPlainPoint(position);
			}
			getScreenController().showScreen(positions, false);
		}
	}

	/**
	 * A binary message (NmsService): the signed licence the licence request by SMS is answered
	 * with; true when it verified and was installed.
	 */
	@Override
	public boolean loadData(byte[] data) {
		try {
			return fendelor.license.LicenseManager.getInstance().installLicense(data, null) != null;
		} catch (Exception e) {
			Logger.logErrorWithCause("binary message", e);
			return false;
		}
	}

	/**
	 * Called with false once the app folder has changed: the app ends (as EXIT does), to be
	 * started again on the new folder.
	 */
	@Override
	public void setSoundEnabled(boolean enabled) {
		if (!enabled) {
			showExit();
		}
	}

	@Override
	public int getScore() {
		return 0;
	}
}
