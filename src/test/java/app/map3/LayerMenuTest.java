package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Graphics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.app.Dialog;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.TabWidget;
import android.widget.TextView;

import app.map2.MapScreenHost;
import app.poi.PoiManager;
import fendelor.ui.MenuBar;
import fendelor.ui.ViewHost;
import onyx.db.SqliteConnection;
import shared.onyx.cluster.ClusterCache;
import shared.onyx.db.Database;
import shared.onyx.poi.Poi;
import shared.onyx.poi.catalog.PoiTypes;
import app.map2.NavigationMapScreen;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.atlas.MapAtlas;
import shared.onyx.airspace.model.AirspaceVolume;
import shared.onyx.file.ServerConfig;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

/**
 * The map button over the map opens the layer menu; its first tab is the map browser.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerMenuTest {

	@After
	public void forget() throws Exception {
		MapLayer2DTest.forgetSettings();
		System.clearProperty("server.url");
	}

	@Test
	public void theLockButtonOverTheMapLetsTheScreenTurnAndLocksItAgain() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		showMap(app, "Nordkette");
		tap(app, MIDlet.dpToPx(25) + 4, MIDlet.dpToPx(75) + 4);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, app.getRequestedOrientation());
		tap(app, MIDlet.dpToPx(25) + 4, MIDlet.dpToPx(75) + 4);
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, app.getRequestedOrientation());
	}

	@Test
	public void anAreaDownloadWithoutAMapTellsThatAMapIsNeeded() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		TileSizeInfoTest.choose(app, MenuCommand.DOWNLOAD_A);
		idle();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), String.valueOf(ShadowToast.getTextOfLatestToast()).contains(StringTable.noMapOrRoute));
		TileSizeInfoTest.choose(app, MenuCommand.DOWNLOAD_C);
		idle();
		assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()).contains(StringTable.noMapOrRoute));
	}

	/**
	 * A fresh install (started once, which makes its folders) with two atlases copied into its maps
	 * folder and started again: MAP of the main menu shows the map screen, whose map button opens
	 * the layer menu; its map browser lists both atlases, and the one tapped is shown.
	 */
	@Test
	public void aFreshInstallShowsAMapOfItsMapsFolderFromTheMainMenu() throws Exception {
		File maps = MapLayer2DTest.local(MapLayer2DTest.startApp().getPath("maps"));
		MapLayer2DTest.writeAtlas(null, maps, "Nordkette", "http://127.0.0.1:1/none");
		MapLayer2DTest.writeAtlas(null, maps, "Patscherkofel", "http://127.0.0.1:1/none");
		NavBrowser app = MapLayer2DTest.startApp();
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		idle();
		tapMapButton(app);
		assertTrue(listed(app, "Nordkette"));
		clickRow(app, "Patscherkofel", false);
		for (int i = 0; i < 50 && app.getMapController().getPosition() == null; i++) {
			idle();
		}
		assertEquals("Patscherkofel", app.getMapController().getPosition().getName());
	}

	/** MAP_2D's hot button before any map: no error, the map screen stays, and its map button opens the layer menu. */
	@Test
	public void map2dBeforeAnyMapKeepsTheMapScreen() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		idle();
		tapHotButton(app, MenuCommand.MAP_2D);
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
		tapMapButton(app);
		assertTrue(layerTabs(app.getWindow().getDecorView()) != null);
	}

	/** A tap on the right part of a hot button's icon runs its command too (MAP_VECTOR shows the vector view). */
	@Test
	public void aTapOnTheRightOfAHotButtonsIconRunsItsCommand() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		showMap(app, "Nordkette");
		tapHotButton(app, MenuCommand.MAP_VECTOR, true);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(app.getMapController() instanceof MapVtm);
	}

	/** Before any map, MAP shows the map button whole above the bottom edge (the window drawn again and again, as on a device). */
	@Test
	public void theMapButtonIsDrawnWholeBeforeAnyMap() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		View decor = app.getWindow().getDecorView();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		idle();
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
		NavigationMapScreen map = MapScreenHost.get(app).getMap();
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
		// the lowest row the button (beside the left hot-button bar) is drawn in
		int lowest = -1;
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = MIDlet.dpToPx(72); x < MIDlet.dpToPx(112); x++) {
				lowest = Color.alpha(screen.getPixel(x, y)) > 0 && screen.getPixel(x, y) != Color.WHITE ? y : lowest;
			}
		}
		assertTrue("lowest row " + lowest, lowest > 0 && lowest < screen.getHeight() - MIDlet.dpToPx(30));
	}

	/**
	 * Started again with the maps folder unchanged (its stored hash spares the reload): the map
	 * browser lists its atlases and the .apemap opened before (in the net maps folder), and a tap
	 * shows one.
	 */
	@Test
	public void aRestartWithTheMapsFolderUnchangedListsTheMapsAgain() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		File maps = MapLayer2DTest.local(app.getPath("maps"));
		MapLayer2DTest.writeAtlas(null, maps, "Nordkette", "http://127.0.0.1:1/none");
		MapLayer2DTest.writeAtlas(null, maps, "Patscherkofel", "http://127.0.0.1:1/none");
		showMap(app, "Nordkette");
		File topo = new File(maps.getParentFile(), "Topo.apemap");
		MapLayer2DTest.write(topo, "name=Topo\nnickname=Topo\nminzoom=5\nmaxzoom=12\nnetfolder=true\nurl=http://127.0.0.1:1/@Z/@X/@Y.png\n");
		fendelor.apps.navBrowser.StartApp.open(app, Uri.fromFile(topo).toString());
		for (int i = 0; i < 50 && !"Topo".equals(app.getMapController().getPosition().getName()); i++) {
			idle();
		}
		app.showExit();
		NavBrowser again = MapLayer2DTest.startApp();
		showMap(again, "Patscherkofel");
		assertTrue(listed(again, "Topo"));
	}

	/**
	 * Shows the atlas of the maps folder as a user gets a map: MAP of the main menu, the map button,
	 * a tap on the atlas in the layer menu's map browser (it reloads the maps when the folder has
	 * changed). The layer menu stays open over the map.
	 */
	public static void showMap(NavBrowser app, String atlas) throws Exception {
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		idle();
		tapMapButton(app);
		clickRow(app, atlas, false);
		for (int i = 0; i < 50 && (app.getMapController().getPosition() == null
				|| !atlas.equals(app.getMapController().getPosition().getName())); i++) {
			idle();
		}
		assertEquals(atlas, app.getMapController().getPosition().getName());
	}

	/**
	 * apemap:…/addmapkey, the link a fresh install with the atlas in its maps folder is started
	 * with: the prompt, the link's message, and the key kept for the atlas.
	 */
	@Test
	public void aMapKeyLinkAsksShowsTheMapAndKeepsTheKey() throws Exception {
		File maps = MapLayer2DTest.local(MapLayer2DTest.startApp().getPath("maps"));
		MapLayer2DTest.writeAtlas(null, maps, "Nordkette", "http://127.0.0.1:1/none");
		NavBrowser app = MapLayer2DTest.startApp(new Intent(Intent.ACTION_VIEW,
				Uri.parse("apemap://maps/addmapkey?map=Nordkette&key=k3y0815")));
		clickButton(StringTable.activateMapKey + "?", StringTable.ok);
		clickButton(StringTable.mapKeyLink, StringTable.done);
		assertEquals("k3y0815", ((MapAtlas) MapAtlas.findByName("Nordkette")).getOnlineKey());
		// the chain's last steps close the panels over the map, not the map it opened
		assertEquals("Nordkette", app.getMapController().getPosition().getName());
	}

	/**
	 * An OpenAIR file in the overlays folder, checked in the layer menu's overlay tab, is loaded
	 * as the map's overlay: the airspace's outline is drawn over the map's own (blue) tiles.
	 */
	@Test
	public void anAirspaceFileCheckedInTheOverlayTabIsOverlaid() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		File atlas = MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		MapLayer2DTest.writeTiles(atlas, Color.BLUE);
		File overlays = MapLayer2DTest.local(app.getPath("overlays"));
		overlays.mkdirs();
		MapLayer2DTest.write(new File(overlays, "tirol.openair"), "AC D\nAN CTR TEST\nAL GND\nAH FL95\n"
				+ "DP 47:00:00 N 011:00:00 E\nDP 47:00:00 N 011:10:00 E\nDP 47:10:00 N 011:10:00 E\nDP 47:10:00 N 011:00:00 E\n");
		showMap(app, "Nordkette");
		// a link centres the map inside the airspace, its western edge in the frame
		fendelor.apps.navBrowser.StartApp.open(app, "geo:47.05,11.05");
		tapMapButton(app);
		chooseTab(app, 1);
		View box = null;
		for (int i = 0; i < 50 && (box = find(app.getWindow().getDecorView(), "tirol.openair")) == null; i++) {
			idle();
		}
		// the row's check box
		while (!(box instanceof CheckBox) && find((View) box.getParent(), CheckBox.class) == null) {
			box = (View) box.getParent();
		}
		(box instanceof CheckBox ? box : find((View) box.getParent(), CheckBox.class)).performClick();
		idle();
		assertEquals("tirol.openair", TiledMapPostprocessorManager.getInstance().getOverlayFiles()[0]);
		DynamicArray<AirspaceVolume> found = new DynamicArray<>();
		TiledMapPostprocessorManager.getInstance().updateOverlays(new Coordinate(47.05, 11.05, 0f), found);
		assertEquals(1, found.size());
		// frames of the map (for up to five seconds) until one shows the outline's red
		MapLayer2D map = (MapLayer2D) app.getMapController();
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		int outline = 0;
		for (int i = 0; i < 50 && outline == 0; i++) {
			idle();
			screen.eraseColor(Color.WHITE);
			map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
			for (int y = 0; y < screen.getHeight(); y++) {
				for (int x = 0; x < screen.getWidth(); x++) {
					int colour = screen.getPixel(x, y);
					outline += Color.red(colour) > 200 && Color.green(colour) < 80 && Color.blue(colour) < 80 ? 1 : 0;
				}
			}
		}
		assertTrue("outline pixels: " + outline, outline > 100);
		// inside the airspace, away from the target's icon at the centre: the tile's own colour
		assertEquals(Color.BLUE, screen.getPixel(screen.getWidth() * 3 / 4, screen.getHeight() * 3 / 4));
	}

	/**
	 * In the browser the current map's offline data are not deleted; a second atlas's offline
	 * data are deleted (it is no longer listed).
	 */
	@Test
	public void theBrowserDeletesTheOfflineDataOfAnotherMap() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		File maps = MapLayer2DTest.local(app.getPath("maps"));
		MapLayer2DTest.writeAtlas(app, maps, "Nordkette", "http://127.0.0.1:1/none");
		File other = MapLayer2DTest.writeAtlas(app, maps, "Patscherkofel", "http://127.0.0.1:1/none");
		showMap(app, "Nordkette");
		clickRow(app, "Nordkette", true);
		clickRow(app, StringTable.iu, false);
		clickButton(StringTable.qg, StringTable.done);
		clickRow(app, "Patscherkofel", true);
		clickRow(app, StringTable.iu, false);
		clickButton(StringTable.confirmTitle, StringTable.ok);
		for (int i = 0; i < 50 && other.exists(); i++) {
			idle();
		}
		assertTrue(!other.exists());
		assertTrue(!listed(app, "Patscherkofel"));
		assertTrue(listed(app, "Nordkette"));
		// the loader's refresh of the list (on the UI thread) reports no failure
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			assertTrue(!fendelor.trackmenu.TrackMenusTest.holds(shown.getWindow().getDecorView(), StringTable.errorMessage));
		}
	}

	/**
	 * "Cache leeren", run twice on an atlas in the browser, deletes its stored tiles only: tapped
	 * then, the atlas is shown and its tiles are fetched anew. An atlas whose map files are removed
	 * while the app runs is not shown, and the browser says why.
	 */
	@Test
	public void anAtlasWhoseCacheIsClearedIsShownWithItsTilesFetchedAnew() throws Exception {
		TileServerStandIn server = TileServerStandIn.start();
		System.setProperty("server.url", server.getBaseUrl());
		NavBrowser app = MapLayer2DTest.startApp();
		File maps = MapLayer2DTest.local(app.getPath("maps"));
		File atlas = MapLayer2DTest.writeAtlas(app, maps, "Nordkette", ServerConfig.getNetUrl() + "/tiles");
		MapLayer2DTest.writeRedTiles(atlas);
		File other = MapLayer2DTest.writeAtlas(app, maps, "Patscherkofel", ServerConfig.getNetUrl() + "/tiles");
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		idle();
		tapMapButton(app);
		for (int i = 0; i < 2; i++) {
			clickRow(app, "Nordkette", true);
			clickRow(app, StringTable.iv, false);
			clickButton(StringTable.confirmTitle, StringTable.ok);
		}
		for (int i = 0; i < 50 && new File(atlas, "z12/12").exists(); i++) {
			idle();
		}
		assertTrue(!new File(atlas, "z12/12").exists() && new File(atlas, "z12/map.mf").exists());
		clickRow(app, "Nordkette", false);
		for (int i = 0; i < 50 && server.getTileCount() == 0; i++) {
			idle();
		}
		assertEquals("Nordkette", app.getMapController().getPosition().getName());
		assertTrue(server.getTileCount() > 0);
		// the map files of the other atlas removed from the storage while the app runs
		new File(other, "z12/map.mf").delete();
		new File(other, "z13/map.mf").delete();
		clickRow(app, "Patscherkofel", false);
		boolean told = false;
		for (int i = 0; i < 50 && !told; i++) {
			idle();
			for (Dialog shown : ShadowDialog.getShownDialogs()) {
				told |= fendelor.trackmenu.TrackMenusTest.holds(shown.getWindow().getDecorView(), StringTable.ba);
			}
		}
		assertTrue(told);
		server.stop();
	}

	/** Waits for the dialog showing the text and clicks its button. */
	static void clickButton(String text, String button) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				View b = dialog.isShowing() && shows(dialog.getWindow().getDecorView(), text) ? find(dialog.getWindow().getDecorView(), button) : null;
				if (b != null) {
					b.performClick();
					idle();
					return;
				}
			}
			idle();
		}
		throw new AssertionError("no dialog " + text);
	}

	private static View find(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equalsIgnoreCase(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * The huts of a POI database in the pois folder are placed on the shown map: a long press on one
	 * opens its details. Unticked in the layer menu's POI tab they leave the map at once, ticked
	 * they are back.
	 */
	@Test
	public void hutsOfAPoiDatabaseAreOnTheMapUntilUntickedAndALongPressOpensOne() throws Exception {
		PoiManager.release();
		NavBrowser app = MapLayer2DTest.startApp();
		File pois = MapLayer2DTest.local(app.getPath("pois"));
		pois.mkdirs();
		Database db = SqliteConnection.open(new File(pois, "huts.db").getPath(), true);
		new ClusterCache(db).write(new Poi("Lamsenjochhuette", PoiTypes.getInstance().hut.getId(), MapLayer2DTest.POINT));
		db.refresh();
		File atlas = MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		// the atlas's area: the map browser opens it at the area's centre, 90 pixels south of the
		// hut, so the hut lies above the layer menu, which stays open over the map's lower half
		MapLayer2DTest.write(new File(atlas, "atlas.mf"), "MapNickName=Nordkette\nVersion=5\nmapType0=z12\nmapName0=Nordkette12\n"
				+ "BoundingBox=10.9,46.858,11.1,47.1\n");
		MapLayer2DTest.writeRedTiles(atlas);
		showMap(app, "Nordkette");
		String details = String.valueOf(longPressOnTheHut(app));
		assertTrue(details, details.startsWith("Lamsenjochhuette") && details.contains("47:00:00"));

		tapMapButton(app);
		chooseTab(app, 2);
		View hut = find(app.getWindow().getDecorView(), "Hut");
		CheckBox tick = find((View) hut.getParent(), CheckBox.class);
		tick.performClick();
		app.onBackPressed();
		assertNull(longPressOnTheHut(app));
		tapMapButton(app);
		chooseTab(app, 2);
		tick.performClick();
		app.onBackPressed();
		assertEquals(details, longPressOnTheHut(app));
		// the app folder outlives the test, the POI manager the app
		PoiManager.release();
		new File(pois, "huts.db").delete();
	}

	/** The details a long press on the hut's place (its pixel on the map less the view's corner) shows, else null. */
	private static String longPressOnTheHut(NavBrowser app) throws Exception {
		for (int i = 0; i < 20; i++) {
			idle();
		}
		ShadowToast.reset();
		int[] hut = app.getMapController().getCursor().project(MapLayer2DTest.POINT);
		touch(app, hut[0] - MapView3.getViewX(), hut[1] - MapView3.getViewY(), 1000);
		return ShadowToast.getTextOfLatestToast();
	}

	/** A finger put down and lifted on the 2D map, after a frame of it with its overlays. */
	static void tap(NavBrowser app, int x, int y) throws Exception {
		NavigationMapScreen map = MapScreenHost.get(app).getMap();
		// the main canvas's layout pass and a frame of the map with its overlays
		map.refresh();
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
		map.hitTest(x, y);
		map.isPointInside(x, y);
		idle();
	}

	/** Draws the map with its overlays and taps the map button (left of the bottom edge). */
	public static void tapMapButton(NavBrowser app) throws Exception {
		int height = MapScreenHost.get(app).getMap().getTileCount();
		tap(app, MIDlet.dpToPx(72) + 20, height - MIDlet.dpToPx(40) - 20);
	}

	/**
	 * Taps the map button's place on the screen as a user does, whatever view shows the map (the
	 * 3D or vector view): a touch on the window, over a frame of the map with its overlays.
	 */
	static void touchMapButton(NavBrowser app) throws Exception {
		touch(app, MIDlet.dpToPx(72) + 20, MapScreenHost.get(app).getMap().getTileCount() - MIDlet.dpToPx(40) - 20, 50);
	}

	/**
	 * Draws the map with its overlays and taps the command's hot button (the left bar over the map,
	 * where its buttons say), whatever view shows the map.
	 */
	static void tapHotButton(NavBrowser app, MenuCommand command) throws Exception {
		tapHotButton(app, command, false);
	}

	/** As tapHotButton(app, command); with right set, the tap is 2 px inside the right edge of the button's icon (drawn 9 px right of the button's place, -4). */
	static void tapHotButton(NavBrowser app, MenuCommand command, boolean right) throws Exception {
		MapScreenHost.get(app).getMap().refresh();
		Field bar = VisibilityManager.class.getDeclaredField("primaryMenu"), buttons = MenuBar.class.getDeclaredField("items");
		bar.setAccessible(true);
		buttons.setAccessible(true);
		for (Object button : (DynamicArray<?>) buttons.get(bar.get(app.getStorage()))) {
			for (int y = 0; ((MenuEntry) ((ViewHost) button).getData()).getCommandItem() == command && y < 1000; y++) {
				if (((ViewHost) button).hitTest(8, y)) {
					tap(app, right ? -4 + 9 + ((ViewHost) button).getState() - 2 : 8, y + 5);
					return;
				}
			}
		}
		throw new AssertionError("no hot button " + command.getLabel());
	}

	/** A touch on the window at that place of the map, held so long (ms), over a frame of the map with its overlays. */
	static void touch(NavBrowser app, int mapX, int mapY, int hold) throws Exception {
		touch(app, mapX, mapY, hold, 0, 0);
	}

	/** As touch(app, mapX, mapY, hold), the finger moved by dx, dy before it is lifted (a drag of the map). */
	public static void touch(NavBrowser app, int mapX, int mapY, int hold, int dx, int dy) throws Exception {
		NavigationMapScreen map = MapScreenHost.get(app).getMap();
		map.refresh();
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
		// a while after the last touch (two presses within 250 ms, of the clock, are a double tap)
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Thread.sleep(250);
		int[] at = new int[2];
		((View) fendelor.ui.DisplayManager.getInstance().canvas).getLocationInWindow(at);
		float x = at[0] + mapX, y = at[1] + mapY;
		View window = app.getWindow().getDecorView();
		long time = android.os.SystemClock.uptimeMillis();
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(hold));
		for (int step = 0; dx != 0 && step < 2; step++) { // the first move is where the drag starts from
			window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + hold, android.view.MotionEvent.ACTION_MOVE, x + step * dx, y + step * dy, 0));
		}
		window.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + hold, android.view.MotionEvent.ACTION_UP, x + dx, y + dy, 0));
		idle();
	}

	/** Chooses a tab of the layer menu (0 maps, 1 overlays, 2 POI categories, 3 settings of the view). */
	static void chooseTab(NavBrowser app, int index) throws Exception {
		layerTabs(app.getWindow().getDecorView()).getChildTabViewAt(index).performClick();
		idle();
	}

	/** The tab bar of the layer menu: the one with four tabs. */
	private static TabWidget layerTabs(View view) {
		if (view instanceof TabWidget && ((TabWidget) view).getTabCount() == 4) {
			return (TabWidget) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TabWidget found = layerTabs(((ViewGroup) view).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** A view of the type on the screen or in a dialog (waits for it). */
	static <T> T findIn(NavBrowser app, Class<T> type) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (View root : roots(app)) {
				T found = root != null ? find(root, type) : null;
				if (found != null) {
					return found;
				}
			}
			idle();
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	/** Clicks the view showing the text on the screen or in a dialog (waits for it). */
	static void clickText(NavBrowser app, String text) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (View root : roots(app)) {
				View found = root != null ? find(root, text) : null;
				if (found != null) {
					found.performClick();
					idle();
					return;
				}
			}
			idle();
		}
		throw new AssertionError("nothing shows " + text);
	}

	/** Whether a list on the screen has a row showing the text (after the list has settled). */
	static boolean listed(NavBrowser app, String text) throws Exception {
		for (int i = 0; i < 10; i++) {
			idle();
		}
		for (View root : roots(app)) {
			if (root != null && listed(root, text)) {
				return true;
			}
		}
		return false;
	}

	private static boolean listed(View view, String text) {
		if (view instanceof AbsListView && view.isShown()) {
			Adapter rows = ((AbsListView) view).getAdapter();
			for (int p = 0; rows != null && p < rows.getCount(); p++) {
				if (shows(rows.getView(p, null, (AbsListView) view), text)) {
					return true;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (listed(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** The dialogs showing, the newest first (a failed tile fetch's error may lie over the one wanted), then the window. */
	private static View[] roots(NavBrowser app) {
		java.util.List<View> roots = new java.util.ArrayList<>();
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing()) {
				roots.add(0, dialog.getWindow().getDecorView());
			}
		}
		roots.add(app.getWindow().getDecorView());
		return roots.toArray(new View[0]);
	}

	private static <T> T find(View view, Class<T> type) {
		if (type.isInstance(view) && view.isShown()) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Clicks (or long-clicks) the row showing the text in a list on the screen or in a dialog. */
	static void clickRow(NavBrowser app, String text, boolean longClick) throws Exception {
		for (int i = 0; i < 50; i++) {
			for (View root : roots(app)) {
				if (clickRow(root, text, longClick)) {
					idle();
					return;
				}
			}
			idle();
		}
		throw new AssertionError("no row " + text);
	}

	private static boolean clickRow(View view, String text, boolean longClick) {
		if (view instanceof AbsListView && view.isShown()) {
			AbsListView list = (AbsListView) view;
			Adapter rows = list.getAdapter();
			for (int p = 0; rows != null && p < rows.getCount(); p++) {
				View row = rows.getView(p, null, list);
				if (shows(row, text)) {
					if (longClick) {
						list.getOnItemLongClickListener().onItemLongClick(list, row, p, rows.getItemId(p));
					} else {
						list.performItemClick(row, p, rows.getItemId(p));
					}
					return true;
				}
			}
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (clickRow(((ViewGroup) view).getChildAt(i), text, longClick)) {
				return true;
			}
		}
		return false;
	}

	static boolean shows(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
			return true;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			if (shows(((ViewGroup) view).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	static void idle() throws InterruptedException {
		Thread.sleep(100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}
}
