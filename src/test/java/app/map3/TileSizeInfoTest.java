package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPOutputStream;

import javax.microedition.io.file.UriUtil;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Graphics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.widget.ListView;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.navigation3.TrackPaths;
import fendelor.trackmenu.TrackMenusTest;
import fendelor.ui.DisplayManager;
import shared.onyx.elevation.ElevationModel;
import shared.onyx.elevation.ElevationModelRegistry;
import shared.onyx.file.ServerConfig;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.util.MenuCommand;

/**
 * The area download: two corners tapped on the 2D map of an online atlas (the server's online map
 * the first start installs, levels 12 and 13), then the tiles of both levels and the area's elevation
 * tiles fetched from the tile-server stand-in.
 */
@RunWith(MidletTestRunner.class)
public class TileSizeInfoTest {

	private TileServerStandIn server;

	@After
	public void stopServer() throws Exception {
		MapLayer2DTest.forgetSettings();
		System.clearProperty("server.url");
		if (server != null) {
			server.stop();
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void anAreaDownloadOfTwoLevelsStoresTheTilesItCountedAndDeletingTheAreaRemovesThem() throws Exception {
		NavBrowser app = startWithOnlineMap("minzoom=12\nmaxzoom=13\n");
		LayerMenuTest.showMap(app, "Topo");
		MapAtlas atlas = (MapAtlas) app.getMapController().getPosition();
		MapLayer2D map = (MapLayer2D) app.getMapController();

		Coordinate[] corners = pickArea(app, MenuCommand.DOWNLOAD_A);
		// what the map view has fetched for itself is not the download's
		for (int level = 0; level < 2; level++) {
			deleteTree(MapLayer2DTest.local(atlas.getMapDescriptor(level).getTilePath(0, 0)).getParentFile().getParentFile());
		}
		// the server's elevation tiles of the area (the row Höhendaten), 1468 m all over
		ElevationModel heights = ElevationModelRegistry.getDefault();
		int[] from = heights.toPixelIndex(corners[0]);
		int[] to = heights.toPixelIndex(corners[1]);
		List<File> elevations = new ArrayList<File>();
		for (int x = Math.min(from[0], to[0]); x <= Math.max(from[0], to[0]); x++) {
			for (int y = Math.min(from[1], to[1]); y <= Math.max(from[1], to[1]); y++) {
				serveHeights(x, y, 1468);
				elevations.add(MapLayer2DTest.local(heights.tilePath(x, y)));
			}
		}
		TileSizeInfo download = (TileSizeInfo) DisplayManager.getHost().getCurrentScreen();
		LayerMenuTest.clickText(app, StringTable.startLabel);
		for (int i = 0; i < 100 && DisplayManager.getHost().getCurrentScreen() == download; i++) {
			LayerMenuTest.idle();
		}

		int counted = 0;
		String stored = null;
		for (int level = 0; level < 2; level++) {
			MapDescriptor map2 = atlas.getMapDescriptor(level);
			int[] a = map2.project(corners[0]);
			int[] b = map2.project(corners[1]);
			for (int x = Math.min(a[0], b[0]) / 256; x <= Math.max(a[0], b[0]) / 256; x++) {
				for (int y = Math.min(a[1], b[1]) / 256; y <= Math.max(a[1], b[1]) / 256; y++) {
					String tile = map2.getTilePath(x, y);
					assertTrue(tile, MapLayer2DTest.local(tile).length() > 0);
					stored = tile;
					counted++;
				}
			}
		}
		assertTrue("tiles in the area: " + counted, counted > 2);
		// the elevation tiles land where the elevation model reads them
		for (File elevation : elevations) {
			assertTrue(elevation.getPath(), elevation.length() > 0);
		}
		assertEquals(counted + elevations.size(), download.done);

		// "Track laden" (long tap on a track file of the area without heights): saved with the tiles' heights
		File trk = new File(UriUtil.toAbsolutePath(TrackPaths.getTracksPath()), "area.trk");
		String start = "(" + corners[0].getLatitude() + "," + corners[0].getLongitude();
		String end = "(" + corners[1].getLatitude() + "," + corners[1].getLongitude();
		Files.write(trk.toPath(), ("[track] v2\n" + start + ")\n" + end + ")\n--start--\n" + start + ",0.0,1797388362)\n"
				+ end + ",0.0,1797388962)\n").getBytes("UTF-8"));
		choose(app, MenuCommand.TRACK_ITEM);
		LayerMenuTest.idle();
		ListView files = (ListView) ((ItemContainer) DisplayManager.getHost().getCurrentScreen()).getContentView();
		int row = TrackMenusTest.row(files, "area.trk");
		files.getOnItemLongClickListener().onItemLongClick(files, files.getAdapter().getView(row, null, files), row, row);
		LayerMenuTest.idle();
		TrackMenusTest.tap(MenuCommand.OPEN_TRACK_D);
		for (int i = 0; i < 50 && !new String(Files.readAllBytes(trk.toPath()), "UTF-8").contains("1468"); i++) {
			LayerMenuTest.idle();
		}
		String saved = new String(Files.readAllBytes(trk.toPath()), "UTF-8");
		assertEquals(saved, 2, saved.split(",1468\\.0,").length - 1);

		// DOWNLOAD_C: the same area picked again, its stored tiles are deleted
		pickArea(app, MenuCommand.DOWNLOAD_C);
		LayerMenuTest.clickText(app, StringTable.loadLabel);
		File tile = MapLayer2DTest.local(stored);
		for (int i = 0; i < 100 && tile.exists(); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertTrue(!tile.exists());
		map.stop();
	}

	/**
	 * The online map the server offers, installed by the first start and shown from the main menu
	 * (MAP, the map button, the map browser): the tiles the stand-in serves for it cover the whole
	 * 320x414 frame of the 2D map, to its corners.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theServedTilesOfAnOnlineMapCoverTheWholeFrame() throws Exception {
		int[][] points = { { 1, 1 }, { 318, 1 }, { 1, 412 }, { 318, 412 }, { 160, 207 } };
		Bitmap screen = shownUntil("minzoom=5\nmaxzoom=12\n", frame -> tiled(frame, points));
		assertEquals(320 * 414, screen.getWidth() * screen.getHeight());
		assertTrue("tiles served: " + server.getTileCount(), tiled(screen, points));
	}

	/**
	 * An online map the server offers at zoom 0 only (the world on one tile), shown from the main
	 * menu: its tile is drawn around the map's area at the middle of the frame, not off to a side.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void theWorldLevelOfAnOnlineMapShowsItsArea() throws Exception {
		Bitmap screen = shownUntil("minzoom=0\nmaxzoom=0\n", frame -> frame.getPixel(160, 207) == Color.BLACK);
		assertEquals(Color.BLACK, screen.getPixel(160, 207)); // the stand-in's tile 0/0/0
	}

	/**
	 * The server's online map with the zoom levels, shown from the main menu (MAP, the map button,
	 * the map browser): the 2D map's frame once painted so (or after 5 s); the map is stopped.
	 */
	private Bitmap shownUntil(String zooms, java.util.function.Predicate<Bitmap> painted) throws Exception {
		NavBrowser app = startWithOnlineMap(zooms);
		LayerMenuTest.showMap(app, "Topo");
		MapLayer2D map = (MapLayer2D) app.getMapController();
		Bitmap screen = null;
		for (int i = 0; i < 50 && (screen == null || !painted.test(screen)); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			screen = frame(map);
		}
		map.stop();
		return screen;
	}

	/**
	 * With no GPS fix, an atlas without an area of its own (no BoundingBox) tapped in the map
	 * browser: its tiles are fetched from the server at once.
	 */
	@Test
	public void aMapChosenWithoutAFixHasItsTilesFetchedAtOnce() throws Exception {
		server = TileServerStandIn.start();
		System.setProperty("server.url", server.getBaseUrl());
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", ServerConfig.getNetUrl() + "/tiles");
		LayerMenuTest.showMap(app, "Nordkette");
		for (int i = 0; i < 50 && server.getTileCount() == 0; i++) {
			LayerMenuTest.idle();
		}
		assertTrue(server.getTileCount() > 0);
		((MapLayer2D) app.getMapController()).stop();
	}

	/**
	 * DOWNLOAD_A on an atlas of the maps folder: two corners tapped on its map, the area reaching
	 * over the atlas's area, and the area's confirm button; Start on its size screen ends without
	 * an error.
	 */
	@Test
	public void anAreaDownloadOnAnAtlasOfTheMapsFolderEndsWithoutAnError() throws Exception {
		server = TileServerStandIn.start();
		System.setProperty("server.url", server.getBaseUrl());
		NavBrowser app = MapLayer2DTest.startApp();
		File atlas = MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", ServerConfig.getNetUrl() + "/tiles");
		// its area, which the area picked reaches over (north, west and east)
		java.nio.file.Files.write(new File(atlas, "atlas.mf").toPath(), "BoundingBox=11.3,47.22,11.32,47.28\n".getBytes(), java.nio.file.StandardOpenOption.APPEND);
		LayerMenuTest.showMap(app, "Nordkette");
		pickArea(app, MenuCommand.DOWNLOAD_A);
		Object download = DisplayManager.getHost().getCurrentScreen();
		LayerMenuTest.clickText(app, StringTable.startLabel);
		for (int i = 0; i < 100 && DisplayManager.getHost().getCurrentScreen() == download; i++) {
			LayerMenuTest.idle();
		}
		for (android.app.Dialog shown : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			assertTrue(!fendelor.trackmenu.TrackMenusTest.holds(shown.getWindow().getDecorView(), StringTable.errorTitle));
		}
	}

	/**
	 * Starts the app with the online map Topo (the zoom levels given) offered by the tile-server
	 * stand-in, which the first start installs.
	 */
	private NavBrowser startWithOnlineMap(String zooms) throws Exception {
		File online = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server/downloads/onlinemaps");
		online.mkdirs();
		server = TileServerStandIn.start().serving(online.getParentFile().getParentFile());
		System.setProperty("server.url", server.getBaseUrl());
		MapLayer2DTest.write(new File(online, "@files"), "@files\n/Topo.apemap\n");
		MapLayer2DTest.write(new File(online, "Topo.apemap"), "name=Topo\n" + zooms + "netfolder=true\nboundingBox=10.5,46.5,11.5,47.5\nurl="
				+ ServerConfig.getNetUrl() + "/tiles/@Z/@X/@Y.png\n");
		return MapLayer2DTest.startApp();
	}

	/**
	 * Once the map tapped in the browser is up (it loads in the background), chooses the command
	 * (DOWNLOAD_A or C) and taps two corners of an area on the map (above the layer menu, which
	 * stays open over the map's lower half) and the area's confirm button (above its centre);
	 * gives the corners.
	 */
	private static Coordinate[] pickArea(NavBrowser app, MenuCommand command) throws Exception {
		for (int i = 0; i < 50 && ((MapLayer2D) app.getMapController()).isSuspended(); i++) {
			LayerMenuTest.idle();
		}
		choose(app, command);
		LayerMenuTest.touch(app, 60, 40, 50);
		LayerMenuTest.touch(app, 260, 140, 50);
		Coordinate[] corners = ((MapLayer2D) app.getMapController()).getRoutePoints();
		LayerMenuTest.touch(app, 160, 90 - javax.microedition.midlet.MIDlet.dpToPx(15), 50);
		return corners;
	}

	/**
	 * Gives the stand-in the elevation tile (x, y) in the form the app reads: gzip of 501x501
	 * heights of two bytes, low byte first.
	 */
	private static void serveHeights(int x, int y, int metres) throws Exception {
		File tile = new File(RuntimeEnvironment.getApplication().getCacheDir(), "server/net/elevations/WorldElevationModel30/"
				+ x / 100 + "_" + y / 100 + "/" + x / 20 + "_" + y / 20 + "/elevation_" + x + "_" + y + ".npg");
		tile.getParentFile().mkdirs();
		byte[] heights = new byte[501 * 501 * 2];
		for (int i = 0; i < heights.length; i += 2) {
			heights[i] = (byte) metres;
			heights[i + 1] = (byte) (metres >> 8);
		}
		try (OutputStream out = new GZIPOutputStream(new FileOutputStream(tile))) {
			out.write(heights);
		}
	}

	/** The 2D map's frame, painted as the app lays it out. */
	private static Bitmap frame(MapLayer2D map) {
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
		return screen;
	}

	/** Whether the frame shows a tile of the stand-in (opaque, with its blue of a zoom level) at each point. */
	private static boolean tiled(Bitmap screen, int[][] points) {
		for (int[] p : points) {
			int colour = screen.getPixel(p[0], p[1]);
			if (Color.alpha(colour) != 255 || Color.blue(colour) < 0x60) {
				return false;
			}
		}
		return true;
	}

	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		for (int i = 0; children != null && i < children.length; i++) {
			deleteTree(children[i]);
		}
		file.delete();
	}

	/** Chooses the command's entry in the main menu, as a tap on it does. */
	static void choose(NavBrowser app, MenuCommand command) {
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			MenuItemDef def = entry.getDef();
			if (def.getResource() == command) {
				def.getListener().onAction(def);
				return;
			}
		}
		throw new AssertionError("no menu entry for " + command.getLabel());
	}
}
