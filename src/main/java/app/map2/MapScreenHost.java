package app.map2;

import java.util.Hashtable;

import app.map3.MapView;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.GameView;
import fendelor.apps.common.Grant;
import fendelor.ui.DisplayManager;
import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.PopupHandler;
import shared.onyx.poi.Poi;
import shared.onyx.util.ByteData;
import shared.onyx.util.ObjectList;

/**
 * The view around the 2D map (AppHost.getView): it holds the NavigationMapScreen of the running app,
 * hands it the position fixes, puts the map the layer reports (setMap) on the main canvas and
 * keeps the status texts the map sets per key (setIntSetting, key 1 = status line, shown by the
 * busy indicator's message).
 */
public class MapScreenHost implements GameView {

	private static MapScreenHost instance;

	private final AppHost app;
	private final NavigationMapScreen map;
	private final Hashtable<Integer, String> texts = new Hashtable<Integer, String>();
	private boolean paused;
	private boolean enabled;

	private MapScreenHost(AppHost app) {
		this.app = app;
		map = new NavigationMapScreen(this);
		// the map follows the position fixes
		app.getListeners().addHandler(map);
	}

	/** The view of the running app (AppContext.getApp). */
	public static MapScreenHost get() {
		return get(AppContext.getApp());
	}

	/** The view of the given app; a new start (new main canvas) gets a new one. */
	public static MapScreenHost get(AppHost app) {
		if (instance == null || instance.app != app) {
			instance = new MapScreenHost(app);
		}
		return instance;
	}

	public NavigationMapScreen getMap() {
		return map;
	}

	@Override
	public void setMap(final MapView map, boolean raise3d) {
		// Maps are also loaded from worker threads (a track opened from its file); views change on the UI thread.
		DisplayManager.runOnUi(new Runnable() {
			public void run() {
				map.invalidateLayout();
			}
		});
	}

	@Override
	public void setIntSetting(String entity, int value) {
		if (entity == null) {
			texts.remove(value);
		} else {
			texts.put(value, entity);
		}
		// other keys (the area picker's hint, -1) show their text too; clearing one shows the status line again
		DisplayManager.setMessage(entity != null || value == 1 ? entity : texts.get(1));
	}

	@Override
	public void setIntSettingEx(String entity, int value, boolean checkOnly) {
		if (!checkOnly) {
			setIntSetting(entity, value);
		}
	}

	@Override
	public String[] getOptions(int key) {
		String text = texts.get(key);
		return text != null ? new String[] { text } : null;
	}

	@Override
	public void setBusy(boolean busy, String message) {
		DisplayManager.setBusy(busy);
		DisplayManager.setMessage(message);
	}

	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	@Override
	public boolean isActive() {
		return enabled;
	}

	@Override
	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	@Override
	public boolean isReady() {
		return !paused;
	}

	@Override
	public void refresh() {
		map.dispose();
	}

	@Override
	public void render() {
		map.dispose();
	}

	@Override
	public void update() {
		map.dispose();
	}

	/** Closes the panels shown over the map (the main menu); the map stays shown. */
	@Override
	public void clear() {
		// also called from worker threads (a downloaded map opened); views change on the UI thread
		DisplayManager.runOnUi(new Runnable() {
			public void run() {
				app.hideAll();
			}
		});
	}

	// What the map reports here besides has no screen part in the code yet.

	@Override
	public void attach(PopupHandler status) {
	}

	@Override
	public void onNewGame() {
	}

	@Override
	public void setScale(float scale) {
	}

	@Override
	public void setItems(ObjectList<Poi> items, boolean hidePreviewButtons) {
	}

	@Override
	public void setBackground(Coordinate origin) {
	}

	@Override
	public void setMessage(boolean informFailed, String message) {
		DisplayManager.setMessage(message);
	}

	@Override
	public void setButtons(ByteData[] byteData, String parameter, Grant grant) {
	}

	@Override
	public void setLevel(int level) {
	}

	@Override
	public void reset() {
	}

	@Override
	public void setScore(int score) {
	}

	@Override
	public void setAltitude(int metres) {
	}

	@Override
	public void setCameraAngle(int angle) {
	}
}
