package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Graphics;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.geo.ReferenceSection;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor;
import fendelor.store.MapStorage;
import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;
import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;

/**
 * An atlas of two OSM zoom levels (12 and 13) written into the maps folder, opened by the app.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapLayer2DTest {

	static final Coordinate POINT = new Coordinate(47.0, 11.0, 0f);

	private NavBrowser app;
	private File atlasDir;

	@Before
	public void start() throws Exception {
		atlasDir = writeAtlas(null, local(startApp().getPath("maps")), "TestAtlas", "http://127.0.0.1:1/none");
		// the start loads the maps folder's atlases
		app = startApp();
	}

	/** The atlas shown from the main menu (MAP, the map button, the map browser), centred at the point by a geo: link. */
	private void showAt(double lat, double lon) throws Exception {
		LayerMenuTest.showMap(app, "TestAtlas");
		fendelor.apps.navBrowser.StartApp.open(app, "geo:" + lat + "," + lon);
	}

	/**
	 * Starts the app on fresh settings (each test has its own files; the settings object would
	 * keep the record ids of the last test's store) with the internal storage chosen as at the
	 * first start.
	 */
	static NavBrowser startApp() throws Exception {
		return startApp(new Intent(Intent.ACTION_MAIN));
	}

	/** Starts the app with the intent (a VIEW intent: the link or file it was opened with). */
	static NavBrowser startApp(Intent intent) throws Exception {
		if (NavBrowser.instance != null) {
			// what an earlier test's app has queued ends while it is still the app (a new process has none)
			fendelor.apps.navBrowser.StartApp.awaitTasks();
		}
		forgetSettings();
		// the net maps listed by an earlier test's net folder
		NetMapDescriptors.reset();
		// the map views of an earlier test's app
		MapView3.releaseAll();
		// the overlay files an earlier test's app checked
		TiledMapPostprocessorManager.reset();
		// the elevation model of an earlier test's app, on its folder
		shared.onyx.elevation.ElevationModelRegistry.reset();
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// the splash goes on to the main menu and the plug-ins once it has painted: the display draws
		// frames until then
		View decor = app.getWindow().getDecorView();
		for (int i = 0; i < 50 && !app.isRunning(); i++) {
			decor.draw(new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()),
					Bitmap.Config.ARGB_8888)));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// the atlases of the maps folder, which the start loads
		fendelor.apps.navBrowser.StartApp.awaitMaps();
		// the storage chosen at the first start: the internal one
		// the listing of the net folder (no net maps)
		File net = local(app.getPath("net"));
		net.mkdirs();
		write(new File(net, "@files"), "@files\n");
		return app;
	}

	/** The settings this test has set (app folder) are not left to the next test class. */
	@After
	public void forgetTheApp() throws Exception {
		forgetSettings();
	}

	/** The settings are read again from their store on next use. */
	public static void forgetSettings() throws Exception {
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		fendelor.navigation3.TrackManagementDialog.resetFilters(); // registered into the fresh settings again
	}

	/** atlas.mf with two levels, each a map.mf of the OSM projection; tiles under level/zoom/. */
	static File writeAtlas(NavBrowser app, File folder, String name, String tileUrl) throws Exception {
		File dir = new File(folder, name);
		dir.mkdirs();
		write(new File(dir, "atlas.mf"), "MapNickName=" + name + "\nVersion=5\nmapType0=z12\nmapName0=" + name
				+ "12\nmapType1=z13\nmapName1=" + name + "13\n");
		for (int zoom = 12; zoom <= 13; zoom++) {
			int size = 256 << zoom;
			File level = new File(dir, "z" + zoom);
			level.mkdirs();
			write(new File(level, "map.mf"), "MapNickName=" + name + zoom + "\nVersion=5\nMapWidth=" + size
					+ "\nMapHeight=" + size + "\nRefSection0=0,0,85.0511,-180," + size + ",0,85.0511,179.9999," + size + ","
					+ size + ",-85.0511,179.9999\nMapName=" + name + zoom + "\nMapPrefix=\nMapPath=\nProjection=OSM,"
					+ zoom + "\nTiledColumns=" + (1 << zoom) + "\nTiledRows=" + (1 << zoom)
					+ "\nTiledWidth=256\nTiledHeight=256\nTileInfo=OSM," + tileUrl + "/@Z/@X/@Y.png," + zoom + "\n");
		}
		return dir;
	}

	/** The local file of a folder URL of the app ("file://" + path). */
	static File local(String url) {
		return new File("/" + url.replaceFirst("^file:/*", ""));
	}

	static void write(File file, String text) throws Exception {
		try (OutputStream out = new FileOutputStream(file)) {
			out.write(text.getBytes("ISO-8859-1"));
		}
	}

	@Test
	public void theAtlasAndItsMapsLoadThroughMapAtlas() {
		MapAtlas atlas = (MapAtlas) MapAtlas.findByName("TestAtlas");
		assertEquals(2, atlas.getMapCount());
		assertEquals("z13", atlas.getMapReferences()[1].type);
		MapDescriptor level13 = atlas.getMapDescriptor(1);
		assertEquals(256 << 13, level13.width);
		assertTrue(level13.contains(POINT));
	}

	@Test
	public void theTileOfAPointIsChosenAtBothZoomLevels() {
		MapAtlas atlas = (MapAtlas) MapAtlas.findByName("TestAtlas");
		String[] expected = { "12/2173/1440.npg", "13/4346/2881.npg" };
		for (int level = 0; level < 2; level++) {
			MapDescriptor map = atlas.getMapDescriptor(level);
			int[] xy = map.project(POINT);
			String path = map.getTilePath(map.getInfo().toColumn(xy[0]), map.getInfo().toRow(xy[1]));
			assertTrue(path, path.endsWith("/TestAtlas/z" + (12 + level) + "/" + expected[level]));
		}
	}

	@Test
	public void aCornerOfAMapCalibratedByThreeCornersLandsOnItsPixel() {
		// as MapDescriptor and MapFactory build the section of a map given by its corners
		ReferenceSection section = new ReferenceSection(new int[] { 0, 1000, 1000 }, new int[] { 0, 0, 800 },
				new Coordinate[] { new Coordinate(47.30, 11.30, 0f), new Coordinate(47.30, 11.40, 0f), new Coordinate(47.24, 11.40, 0f) });
		int[] xy = section.toPixels(new Coordinate(47.24, 11.40, 0f), null);
		assertEquals(1000, xy[0], 2);
		assertEquals(800, xy[1], 2);
	}

	@Test
	public void theOpenedAtlasIsDrawnFromItsTilesOnTheMainCanvas() throws Exception {
		writeRedTiles(atlasDir);
		showAt(47.0, 11.0);
		MapAtlas atlas = (MapAtlas) MapAtlas.findByName("TestAtlas");
		MapLayer2D map = (MapLayer2D) app.getMapController();
		assertEquals(atlas, map.getCenter());
		assertTrue(DisplayManager.getInstance().canvas.containsLayer(map));
		assertEquals(Color.RED, lowerColour(map));
		map.stop();
	}

	/** Red tiles all around POINT at level 12 of the atlas. */
	static void writeRedTiles(File atlasDir) throws Exception {
		writeTiles(atlasDir, Color.RED);
	}

	/** Tiles of the colour all around POINT at level 12 of the atlas. */
	static void writeTiles(File atlasDir, int colour) throws Exception {
		Bitmap red = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		red.eraseColor(colour);
		for (int x = 2170; x <= 2176; x++) {
			for (int y = 1437; y <= 1444; y++) {
				File tile = new File(atlasDir, "z12/12/" + x + "/" + y + ".npg");
				tile.getParentFile().mkdirs();
				try (OutputStream out = new FileOutputStream(tile)) {
					red.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
			}
		}
	}

	/** The colour half-way below the centre of a frame of the 2D map, clear of the icons at its centre (frames drawn for up to five seconds until it is red). */
	static int lowerColour(MapLayer2D map) throws Exception {
		Bitmap screen = null;
		for (int i = 0; i < 50 && (screen == null || screen.getPixel(screen.getWidth() / 2, screen.getHeight() * 3 / 4) != Color.RED); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
			map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
		}
		return screen.getPixel(screen.getWidth() / 2, screen.getHeight() * 3 / 4);
	}

	/** The map button over the shown map opens the layer menu; a map of a second atlas chosen in its browser is shown. */
	@Test
	public void aMapChosenInTheBrowserOfTheMapButtonIsShownUntilCloseMap() throws Exception {
		writeAtlas(app, local(app.getPath("maps")), "Patscherkofel", "http://127.0.0.1:1/none");
		showAt(47.0, 11.0);
		LayerMenuTest.tapMapButton(app);
		LayerMenuTest.clickRow(app, "Patscherkofel", false);
		for (int i = 0; i < 50 && "TestAtlas".equals(app.getMapController().getPosition().getName()); i++) {
			LayerMenuTest.idle();
		}
		assertEquals("Patscherkofel", app.getMapController().getPosition().getName());
		// CLOSE_MAP of the main menu stops the map
		TileSizeInfoTest.choose(app, MenuCommand.CLOSE_MAP);
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(app.getMapController().getPosition());
	}

	/** In the browser a map is put into a new group, the group is dissolved again, and the map's information is shown. */
	@Test
	public void theUsersGroupOfAMapInTheBrowserIsListedUntilDissolved() throws Exception {
		writeAtlas(app, local(app.getPath("maps")), "Patscherkofel", "http://127.0.0.1:1/none");
		showAt(46.0, 8.0);
		LayerMenuTest.tapMapButton(app);
		LayerMenuTest.clickRow(app, "Patscherkofel", true);
		LayerMenuTest.clickRow(app, shared.onyx.lang.StringTable.iw, false);
		android.widget.EditText name = LayerMenuTest.findIn(app, android.widget.EditText.class);
		name.setText("Tirol");
		LayerMenuTest.clickText(app, "Hinzufügen");
		assertTrue(LayerMenuTest.listed(app, "Tirol"));
		LayerMenuTest.clickRow(app, "Tirol", true);
		LayerMenuTest.clickRow(app, shared.onyx.lang.StringTable.iy, false);
		assertTrue(!LayerMenuTest.listed(app, "Tirol"));
		// the map's information
		LayerMenuTest.clickRow(app, "Patscherkofel", true);
		LayerMenuTest.clickRow(app, shared.onyx.lang.StringTable.p, false);
		LayerMenuTest.clickText(app, "Informationen zur Karte");
	}

	/**
	 * A hot button (a command the app's MenuModel shows in the left bar) is drawn over the opened
	 * map, and a tap on it (press and release on the map layer) runs its command.
	 */
	@Test
	public void aHotButtonOverTheMapRunsItsCommand() throws Exception {
		final boolean[] ran = { false };
		app.getStorage().select(new BaseCommand(MenuCommand.WHISTLE, CommandKind.SECOND) {
			@Override
			public Object execute(TypedValue value, MenuEntry entry) {
				ran[0] = true;
				return null;
			}
		});
		showAt(47.0, 11.0);
		MapLayer2D map = (MapLayer2D) app.getMapController();
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
		// presses right after the bars open are ignored
		Thread.sleep(150);
		// the left bar's buttons sit at its left edge, above the bottom
		for (int y = screen.getHeight() - 1; y >= 0 && !ran[0]; y -= 4) {
			if (map.hitTest(8, y)) {
				map.isPointInside(8, y);
			}
		}
		assertTrue(ran[0]);
		map.stop();
	}
}
