package app.map3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.DisplayController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.ui.DisplayManager;
import shared.onyx.util.MenuCommand;

/**
 * The 3D view: MAP_3D shows the current map on a height map (a hidden atlas). The native renderer
 * (libmap3d) cannot be had: GLMap is instrumented, so its native calls do nothing.
 */
@RunWith(MidletTestRunner.class)
@Config(instrumentedPackages = "app.map3.GLMap")
public class Map3DViewTest {

	@After
	public void forget() throws Exception {
		MapLayer2DTest.forgetSettings();
	}

	@Test
	public void map3dShowsTheCurrentMapAndBinocularsSetsNavigation() throws Exception {
		NavBrowser app = showWithHeights();
		MapDescriptor2 atlas = app.getMapController().getPosition();

		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_3D);
		Map3DView view = null;
		for (int i = 0; i < 50 && view == null; i++) {
			Thread.sleep(100); // the 3D view is made on a worker thread
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Object layer : layers()) {
				if (layer instanceof Map3DView) {
					view = (Map3DView) layer;
				}
			}
		}
		assertSame(atlas, view.getCenter());
		assertEquals("Heights", view.getPosition().getName());
		assertSame(view, app.getMapController());
		// what the GL thread does once the surface is there
		((GLMap) view.getPayload()).onSurfaceCreated(null, null);

		SensorManager sensors = (SensorManager) MIDlet.a().getSystemService(Context.SENSOR_SERVICE);
		Sensor compass = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
		shadowOf(sensors).addSensor(compass);
		// the layer menu of the map button, its settings tab: the 3D modes
		LayerMenuTest.touchMapButton(app);
		LayerMenuTest.chooseTab(app, 3);
		LayerMenuTest.clickRow(app, MenuCommand.BINOCULARS.getLabel(), false);
		// in navigation the compass turns the camera
		shadowOf(sensors).sendSensorEventToListeners(
				SensorEventBuilder.newBuilder(compass, new float[] { 30f, 0f, 0f }).build());
		assertEquals(30, ((GLMap) view.getPayload()).azimuth);
		// back in 2D (MAP_2D's hot button) the 3D view is closed
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_2D);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertFalse(layers().contains(view));
	}

	/** A height map copied after the start is found by MAP_3D once the map button's layer menu has reloaded the maps. */
	@Test
	public void aHeightMapCopiedLaterIsFoundAfterTheLayerMenuReloadsTheMaps() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		File maps = MapLayer2DTest.local(app.getPath("maps"));
		MapLayer2DTest.writeAtlas(app, maps, "Atlas3D", "http://127.0.0.1:1/none");
		LayerMenuTest.showMap(app, "Atlas3D");
		assertTrue(LayerMenuTest.listed(app, "Atlas3D"));
		File heights = MapLayer2DTest.writeAtlas(app, maps, "Heights", "http://127.0.0.1:1/none");
		try (FileOutputStream out = new FileOutputStream(new File(heights, "atlas.mf"), true)) {
			out.write("Hidden=true\n".getBytes("ISO-8859-1"));
		}
		// the maps folder has changed: opening the layer menu again reloads the maps
		LayerMenuTest.tapMapButton(app);
		LayerMenuTest.listed(app, "Atlas3D");
		fendelor.apps.navBrowser.StartApp.awaitMaps();
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_3D);
		Map3DView view = null;
		for (int i = 0; i < 50 && view == null; i++) {
			Thread.sleep(100); // the 3D view is made on a worker thread
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			for (Object layer : layers()) {
				if (layer instanceof Map3DView) {
					view = (Map3DView) layer;
				}
			}
		}
		assertEquals("Heights", view.getPosition().getName());
	}

	/**
	 * From the 3D view, MAP_VECTOR and MAP_2D show the map the 3D view shows over its height map
	 * (not the hidden height map), and CLOSE_MAP closes the 3D view.
	 */
	@Test
	public void theOtherViewsShowThe3DViewsMapAndCloseMapClosesThe3DView() throws Exception {
		NavBrowser app = showWithHeights();
		for (MenuCommand command : new MenuCommand[] { MenuCommand.MAP_VECTOR, MenuCommand.MAP_2D }) {
			Map3DView view = show3D(app);
			LayerMenuTest.tapHotButton(app, command);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			assertFalse(layers().contains(view));
			assertEquals(command.getLabel(), "Atlas3D", app.getMapController().getPosition().getName());
		}
		Map3DView view = show3D(app);
		TileSizeInfoTest.choose(app, MenuCommand.CLOSE_MAP);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(layers().contains(view));
		assertTrue(app.getMapController() != view);
		assertEquals(null, app.getMapController().getPosition());
	}

	/** MAP_3D refused (no height map): the 2D map shown before stays, and MAP_2D shows its map. */
	@Test
	public void aRefusedMap3dLeavesThe2DMapShown() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Atlas3D", "http://127.0.0.1:1/none");
		LayerMenuTest.showMap(app, "Atlas3D");
		Object map = app.getMapController();
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_3D);
		for (int i = 0; i < 10; i++) {
			LayerMenuTest.idle();
		}
		assertSame(map, app.getMapController());
		for (Object layer : layers()) {
			assertFalse(layer instanceof Map3DView);
		}
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_2D);
		assertEquals("Atlas3D", app.getMapController().getPosition().getName());
	}

	/** The sun mode's date and time page splits the window; after CLOSE_MAP, MAP shows the 2D map in the whole window again. */
	@Test
	public void mapAfterThe3DViewsSunModeAndCloseMapFillsTheWindow() throws Exception {
		NavBrowser app = showWithHeights();
		show3D(app);
		LayerMenuTest.touchMapButton(app);
		LayerMenuTest.chooseTab(app, 3);
		LayerMenuTest.clickRow(app, MenuCommand.SUN.getLabel(), false);
		// the widget mode: 1 splits the window between the map and the widget area, 0 gives the map all of it
		assertEquals(1, DisplayController.getInstance((MIDlet) null).getWidgetMode());
		TileSizeInfoTest.choose(app, MenuCommand.CLOSE_MAP);
		TileSizeInfoTest.choose(app, MenuCommand.MAP);
		assertEquals(0, DisplayController.getInstance((MIDlet) null).getWidgetMode());
	}

	/** The sun mode's date and time page passes the time chosen in GMT: 06:00 in India is 00:30 GMT. */
	@Test
	public void theSunModesTimePageGivesTheTimeChosenInGmt() throws Exception {
		MapLayer2DTest.startApp();
		java.util.TimeZone zone = java.util.TimeZone.getDefault();
		java.util.TimeZone.setDefault(java.util.TimeZone.getTimeZone("Asia/Kolkata"));
		try {
			final int[] gmt = new int[3];
			app.screens.DateTimeScreen page = new app.screens.DateTimeScreen() {
				@Override
				public void onDateTimeChanged(int year, int month, int day, int hour, int minute) {
					gmt[0] = day;
					gmt[1] = hour;
					gmt[2] = minute;
				}
			};
			onyx.microedition.lcdui.SearchableBar.findViews(page, android.widget.SeekBar.class).iterator().next().setProgress(0);
			assertEquals(page.getDay(), gmt[0]);
			assertEquals(0, gmt[1]);
			assertEquals(30, gmt[2]);
		} finally {
			java.util.TimeZone.setDefault(zone);
		}
	}

	/** A place found while the 3D view shows "Atlas3D" opens on that map, not on the hidden height map. */
	@Test
	@Config(qualifiers = "w340dp") // bit 0x4 of the screen width loads the search plug-in
	public void aPlaceFoundFromThe3DViewOpensOnItsMap() throws Exception {
		NavBrowser app = showWithHeights();
		// another map of the place (the layer menu reloads the maps): the one shown goes first
		MapLayer2DTest.writeAtlas(app, MapLayer2DTest.local(app.getPath("maps")), "Other", "http://127.0.0.1:1/none");
		LayerMenuTest.tapMapButton(app);
		assertTrue(LayerMenuTest.listed(app, "Other"));
		File dbs = MapLayer2DTest.local(app.readSetting("net/locationdb"));
		dbs.mkdirs();
		java.nio.file.Files.write(new File(dbs, "tirol.pk").toPath(), MapCommandHandlerTest.locationDb());
		Map3DView view = show3D(app);
		TileSizeInfoTest.choose(app, MenuCommand.SEARCH_LOCAL);
		fendelor.geo.PlaceSearchForm search = fendelor.geo.PlaceSearchForm.getInstance();
		search.onQueryChanged("Innsbruck");
		for (int i = 0; i < 100 && !"Innsbruck".equals(search.getString(0)); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		android.widget.ListView rows = (android.widget.ListView) search.getContentView();
		shadowOf(rows).populateItems();
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		for (int i = 0; i < 100 && !"Atlas3D".equals(app.getMapController().getPosition().getName()); i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertEquals("Atlas3D", app.getMapController().getPosition().getName());
	}

	/** MAP_3D's hot button: the 3D view it shows, with the map it had on the height map. */
	private static Map3DView show3D(NavBrowser app) throws Exception {
		String shown = app.getMapController().getPosition().getName();
		// the height map is looked up among the atlases, which a reload of the maps may be loading
		fendelor.apps.navBrowser.StartApp.awaitMaps();
		LayerMenuTest.tapHotButton(app, MenuCommand.MAP_3D);
		for (int i = 0; i < 50 && !layers().contains(app.getMapController()); i++) {
			Thread.sleep(100); // the 3D view is made on a worker thread
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		Map3DView view = (Map3DView) app.getMapController();
		assertTrue(layers().contains(view));
		assertEquals(shown, view.getCenter().getName());
		assertEquals("Heights", view.getPosition().getName());
		// what the GL thread does once the surface is there (the view stops waiting for it)
		((GLMap) view.getPayload()).onSurfaceCreated(null, null);
		return view;
	}

	/** The layers of the main canvas. */
	private static Vector<?> layers() throws Exception {
		Field layers = fendelor.ui.LayeredCanvas.class.getDeclaredField("layers");
		layers.setAccessible(true);
		return (Vector<?>) layers.get(DisplayManager.getInstance().canvas);
	}

	/** The atlas "Atlas3D" shown from the main menu, with a hidden height map "Heights" beside it. */
	private static NavBrowser showWithHeights() throws Exception {
		NavBrowser app = MapLayer2DTest.startApp();
		File maps = MapLayer2DTest.local(app.getPath("maps"));
		MapLayer2DTest.writeAtlas(app, maps, "Atlas3D", "http://127.0.0.1:1/none");
		File heights = MapLayer2DTest.writeAtlas(app, maps, "Heights", "http://127.0.0.1:1/none");
		try (FileOutputStream out = new FileOutputStream(new File(heights, "atlas.mf"), true)) {
			out.write("Hidden=true\n".getBytes("ISO-8859-1"));
		}
		LayerMenuTest.showMap(app, "Atlas3D");
		return app;
	}
}
