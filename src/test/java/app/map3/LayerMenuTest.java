package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.ad;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.TextView;

import app.map2.MapScreenHost;
import app.map2.NavigationMapScreen;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.atlas.MapAtlas;
import shared.onyx.geo.Coordinate;

/**
 * The map button over the map opens the layer menu; its first tab is the map browser.
 */
@RunWith(MidletTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LayerMenuTest {

	@After
	public void forget() throws Exception {
		MapLayer2DTest.forgetSettings();
	}

	@Test
	public void theMapButtonOpensTheBrowserAndAMapOfTheSecondAtlasIsShown() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Nordkette", "http://127.0.0.1:1/none");
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Patscherkofel", "http://127.0.0.1:1/none");
		MapAtlas.loadAtlasesOrdered(7, new StringBuffer());
		// the first atlas is shown (elsewhere than the other tests' point: the tile cache outlives a test)
		LocationHolder at = new LocationHolder();
		at.point = new Coordinate(46.0, 8.0, 0f);
		app.loadMapFrom(MapAtlas.findByName("Nordkette"), at, MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR);
		tapMapButton(app);
		clickRow(app, "Patscherkofel", false);
		for (int i = 0; i < 50 && app.getMapController().getPosition().getName().equals("Nordkette"); i++) {
			idle();
		}
		assertEquals("Patscherkofel", app.getMapController().getPosition().getName());
		for (int i = 0; i < 30; i++) idle();

	}

	/** Draws the map with its overlays and taps the map button (left of the bottom edge). */
	static void tapMapButton(NavBrowser app) throws Exception {
		NavigationMapScreen map = MapScreenHost.get(app).getMap();
		// the main canvas's layout pass and a frame of the map with its overlays
		map.refresh();
		Bitmap screen = Bitmap.createBitmap(map.getLevelIndex(), map.getTileCount(), Bitmap.Config.ARGB_8888);
		map.paint(new ad(new Canvas(screen), screen.getWidth(), screen.getHeight()));
		int x = MIDlet.a(72) + 20;
		int y = map.getTileCount() - MIDlet.a(40) - 20;
		map.hitTest(x, y);
		map.isPointInside(x, y);
		idle();
	}

	/** Clicks (or long-clicks) the row showing the text in a list on the screen or in the last dialog. */
	static void clickRow(NavBrowser app, String text, boolean longClick) throws Exception {
		for (int i = 0; i < 50; i++) {
			Dialog dialog = ShadowDialog.getLatestDialog();
			View[] roots = { dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null, app.getWindow().getDecorView() };
			for (View root : roots) {
				if (root != null && clickRow(root, text, longClick)) {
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
