package app.map3;

import static org.junit.Assert.assertTrue;

import java.io.File;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Graphics;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;

import app.map2.MapScreenHost;
import app.poi.PoiManager;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.atlas.MapAtlas;
import onyx.db.SqliteConnection;
import shared.onyx.cluster.ClusterCache;
import shared.onyx.db.Database;
import shared.onyx.poi.Poi;
import shared.onyx.poi.catalog.PoiTypes;

/** The overlays of the 2D map (POIs, track, path, position) painted over its tiles. */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MapOverlaysTest {

	private NavBrowser app;
	private File huts;

	@After
	public void forgetTheApp() throws Exception {
		MapScreenHost.get(app).getMap().stop();
		// the app folder outlives the test, the POI manager the app
		PoiManager.release();
		huts.delete();
		MapLayer2DTest.forgetSettings();
	}

	/**
	 * A hut of a POI database in the pois folder is painted where it lies over the tiles of a map
	 * of the maps folder shown from the main menu (once the map's tiles are laid out).
	 */
	@Test
	public void aHutOfThePoisFolderIsPaintedOnTheShownMap() throws Exception {
		PoiManager.release();
		File maps = MapLayer2DTest.local(MapLayer2DTest.startApp().getPath("maps"));
		MapLayer2DTest.writeRedTiles(MapLayer2DTest.writeAtlas(null, maps, "Karwendel", "http://127.0.0.1:1/none"));
		app = MapLayer2DTest.startApp();
		File pois = MapLayer2DTest.local(app.getPath("pois"));
		pois.mkdirs();
		huts = new File(pois, "huts.db");
		Database db = SqliteConnection.open(huts.getPath(), true);
		new ClusterCache(db).write(new Poi("Lamsenjochhuette", PoiTypes.getInstance().hut.getId(), MapLayer2DTest.POINT));
		db.refresh();
		LayerMenuTest.showMap(app, "Karwendel");
		app.onBackPressed();
		// a geo link east of the hut moves the map there; a tap on the map loads its POIs
		new Instrumentation().callActivityOnNewIntent(app, new Intent(Intent.ACTION_VIEW, Uri.parse("geo:47.0,11.03")));
		LayerMenuTest.idle();
		LayerMenuTest.tap(app, 160, 300);
		MapLayer2D map = MapScreenHost.get(app).getMap();
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		int painted = 0;
		for (int i = 0; i < 30 && painted < 200; i++) {
			LayerMenuTest.idle();
			painted = 0;
			map.paint(new Graphics(new Canvas(screen), screen.getWidth(), screen.getHeight()));
			// the hut's icon at its point; the map's tiles around it are red
			int[] at = ((MapAtlas) map.getPosition()).getMapDescriptor(0).project(MapLayer2DTest.POINT);
			at[0] -= MapView3.getViewX();
			at[1] -= MapView3.getViewY();
			for (int x = Math.max(0, at[0] - 40); x <= Math.min(screen.getWidth() - 1, at[0] + 40); x++) {
				for (int y = Math.max(0, at[1] - 40); y <= Math.min(screen.getHeight() - 1, at[1] + 40); y++) {
					painted += screen.getPixel(x, y) != Color.RED ? 1 : 0;
				}
			}
		}
		assertTrue(painted >= 200);
	}
}
