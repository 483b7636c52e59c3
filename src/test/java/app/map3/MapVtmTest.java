package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;

import fendelor.apps.navBrowser.NavBrowser;
import shared.onyx.lang.StringTable;
import shared.onyx.util.MenuCommand;
import shared.onyx.web.ParsedUrl;

@RunWith(MidletTestRunner.class)
public class MapVtmTest {

	@Test
	public void vectorBFromTheLayerMenuOfTheVectorViewSetsTheHikingTheme() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		LayerMenuTest.showMap(app, "Nordkette");
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_VECTOR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		MapView map = (MapView) app.getMapController();
		// the layer menu of the map button, its settings tab: the vector themes
		LayerMenuTest.touchMapButton(app);
		LayerMenuTest.chooseTab(app, 3);
		LayerMenuTest.clickRow(app, MenuCommand.VECTOR_B.getLabel(), false);
		assertSame(org.oscim.g.f.HIKING, ((org.oscim.f.c) map.getPayload()).getTheme());
	}

	/**
	 * A .map file opened while a map is shown is imported; the map button's browser lists it among
	 * the vector maps, and chosen there the vector view shows it, at the middle of the file's area.
	 */
	@Test
	public void anImportedMapFileChosenInTheBrowserIsShownInTheVectorView() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		LayerMenuTest.showMap(app, "Nordkette");
		// the file opened while the app runs (what a new VIEW intent hands on)
		app.openUrl(new ParsedUrl(Uri.fromFile(writeMapFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "vtTirol.map"))).toString()));
		LayerMenuTest.idle();
		LayerMenuTest.tapMapButton(app);
		LayerMenuTest.clickRow(app, "Vektor", false);
		LayerMenuTest.clickRow(app, "Tirol", false);
		// the view is shown, then moved to the map's area
		for (int i = 0; i < 50 && !(app.getMapController() instanceof MapVtm && app.getMapController().getPosition() != null
				&& ((org.oscim.f.c) ((MapView) app.getMapController()).getPayload()).g().d() != 0); i++) {
			LayerMenuTest.idle();
		}
		MapView map = (MapView) app.getMapController();
		assertEquals("Tirol", map.getPosition().getName());
		org.oscim.c.f at = ((org.oscim.f.c) map.getPayload()).g();
		assertEquals(47.0, at.d(), 0.01);
		assertEquals(11.0, at.e(), 0.01);
	}

	/** After the vector view and CLOSE_MAP, MAP's map button (a touch on the window) opens the layer menu, and a map tapped there is shown. */
	@Test
	public void theMapButtonWorksAfterTheVectorViewAndCloseMap() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		LayerMenuTest.showMap(app, "Nordkette");
		// Back closes the layer menu
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		app.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_VECTOR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TileSizeInfoTest.choose(app, MenuCommand.CLOSE_MAP);
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		assertFalse(LayerMenuTest.listed(app, "Nordkette"));
		LayerMenuTest.touchMapButton(app);
		LayerMenuTest.clickRow(app, "Nordkette", false);
		for (int i = 0; i < 50 && app.getMapController().getPosition() == null; i++) {
			LayerMenuTest.idle();
		}
		assertEquals("Nordkette", app.getMapController().getPosition().getName());
	}

	/** MAP_VECTOR's hot button before any map: no error, as MAP_2D's. */
	@Test
	public void mapVectorBeforeAnyMapShowsNoError() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		LayerMenuTest.idle();
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_VECTOR);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
	}

	/** MAP_2D while an imported vector map is shown, then a raster atlas tapped in the browser: no error, the atlas drawn. */
	@Test
	public void map2dFromAVectorMapThenARasterAtlasIsDrawn() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		// red tiles around the middle of the vector map's area, where the maps shown after it open
		MapLayer2DTest.writeRedTiles(MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none"));
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		app.openUrl(new ParsedUrl(Uri.fromFile(writeMapFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "vtTirol.map"))).toString()));
		LayerMenuTest.idle();
		LayerMenuTest.tapMapButton(app);
		LayerMenuTest.clickRow(app, "Vektor", false);
		LayerMenuTest.clickRow(app, "Tirol", false);
		for (int i = 0; i < 50 && !(app.getMapController() instanceof MapVtm && app.getMapController().getPosition() != null); i++) {
			LayerMenuTest.idle();
		}
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_2D);
		LayerMenuTest.tapMapButton(app);
		LayerMenuTest.clickRow(app, "Nordkette", false);
		for (int i = 0; i < 50 && !"Nordkette".equals(app.getMapController().getPosition().getName()); i++) {
			LayerMenuTest.idle();
		}
		for (android.app.Dialog dialog : ShadowDialog.getShownDialogs()) {
			// the import's notice may still show, no error
			assertFalse(dialog.isShowing() && LayerMenuTest.shows(dialog.getWindow().getDecorView(), "Fehler"));
		}
		assertEquals(android.graphics.Color.RED, MapLayer2DTest.lowerColour((MapLayer2D) app.getMapController()));
	}

	/** A .map file: the header of a mapsforge file (version 5) covering 46.5..47.5 N, 10.5..11.5 E. */
	static File writeMapFile(File file) throws Exception {
		try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file))) {
			out.writeBytes("mapsforge binary OSM");
			out.writeInt(36);
			out.writeInt(5);
			out.writeLong(60);
			out.writeLong(0);
			out.writeInt(46500000);
			out.writeInt(10500000);
			out.writeInt(47500000);
			out.writeInt(11500000);
		}
		return file;
	}

	/**
	 * Two vector maps imported from files opened by VIEW intents, a .map and a .zip holding one:
	 * once Back has taken the import's notices away, each opens from the map button's browser every
	 * time, and so after a restart (the browser's list then comes from the stored one).
	 */
	@Test
	public void importedVectorMapsOpenFromTheBrowserEachTimeAfterARestart() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		File cache = RuntimeEnvironment.getApplication().getCacheDir();
		File zip = new File(cache, "Alps.zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry("vtAlps.map"));
			out.write(Files.readAllBytes(writeMapFile(new File(cache, "vtAlps.map")).toPath()));
		}
		fendelor.apps.navBrowser.StartApp.open(app, Uri.fromFile(writeMapFile(new File(cache, "Stubai.map"))).toString());
		fendelor.apps.navBrowser.StartApp.open(app, Uri.fromFile(zip).toString());
		LayerMenuTest.idle();
		// the notices "Karte importiert" (no buttons), the newest on top: Back takes each away
		java.util.List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && LayerMenuTest.shows(shown.get(i).getWindow().getDecorView(), StringTable.mapImportTitle)) {
				shown.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
				shown.get(i).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
				assertFalse(shown.get(i).isShowing());
			}
		}
		for (int run = 0; run < 2; run++) {
			if (run == 1) {
				app = MapLayer2DTest.startApp();
			}
			TileSizeInfoTest.choose(app, MenuCommand.MAP);
			LayerMenuTest.idle();
			for (String name : new String[] { "Stubai", "Alps", "Stubai" }) {
				if (app.getMapController() instanceof MapVtm) {
					LayerMenuTest.touchMapButton(app);
				} else {
					LayerMenuTest.tapMapButton(app);
				}
				// the group of the vector maps opened (it stays open once opened)
				if (!LayerMenuTest.listed(app, name)) {
					LayerMenuTest.clickRow(app, "Vektor", false);
				}
				LayerMenuTest.clickRow(app, name, false);
				for (int i = 0; i < 50 && !(app.getMapController() instanceof MapVtm && app.getMapController().getPosition() != null
						&& name.equals(app.getMapController().getPosition().getName())); i++) {
					LayerMenuTest.idle();
				}
				assertEquals(name, app.getMapController().getPosition().getName());
				app.onBackPressed();
			}
		}
	}

	@After
	public void forget() throws Exception {
		MapLayer2DTest.forgetSettings();
	}
}
