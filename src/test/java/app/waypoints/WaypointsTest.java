package app.waypoints;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.time.Duration;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import app.poi.PoiManager;
import shared.onyx.poi.Poi;
import java.io.File;
import android.widget.ListView;
import org.robolectric.RuntimeEnvironment;
import fendelor.navigation.NavIcons;
import fendelor.navigation.poi.PoiTypeList;
import onyx.microedition.lcdui.SearchableBar;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.navBrowser.MenusAndSettingsTest;
import fendelor.apps.navBrowser.NavBrowser;
import fendelor.navigation3.WaypointView;
import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.util.MenuCommand;

@RunWith(MidletTestRunner.class)
@Config(qualifiers = "w340dp") // bit 0x10 of the screen width loads the waypoint plug-in
public class WaypointsTest {

	private NavBrowser app;

	@Before
	public void start() throws Exception {
		if (app != null) {
			settle(); // a restart: the POI loads of the app before land while it is still the app
		}
		Field settings = PropertyManager.class.getDeclaredField("instance");
		settings.setAccessible(true);
		settings.set(null, null);
		PoiManager.release(); // a fresh process opens the point store of its own files
		app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		idle();
	}

	/** The POI loads the app has started end (and reach its lists) before the next app starts. */
	@After
	public void settle() throws Exception {
		fendelor.apps.navBrowser.StartApp.awaitTasks();
	}

	private static void idle() throws Exception {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	private void choose(MenuCommand command) throws Exception {
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			MenuItemDef def = entry.getDef();
			if (def.getResource() == command) {
				def.getListener().onAction(def);
				idle();
				return;
			}
		}
		throw new AssertionError("no menu entry for " + command.getLabel());
	}

	/** The item of the form whose label starts so. */
	private static Item item(Form form, String label) {
		for (int i = 0; i < form.size(); i++) {
			Item item = form.get(i);
			String l = item instanceof TextField ? ((TextField) item).getLabel() : String.valueOf(item);
			if (l != null && l.contains(label)) {
				return item;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Opens the new waypoint's editor from the menu, its coordinate group open. */
	private WaypointView addWaypoint() throws Exception {
		choose(MenuCommand.ADD_WAYPOINT);
		Object screen = DisplayManager.getHost().getCurrentScreen();
		assertTrue(String.valueOf(screen), screen instanceof WaypointView);
		WaypointView form = (WaypointView) screen;
		ActivatableItem header = (ActivatableItem) item(form, StringTable.coordinateTitle);
		if (header.toString().contains("> ")) {
			header.commandAction(javax.microedition.ui.ListScreen.SELECT_COMMAND, header);
			idle();
		}
		return form;
	}

	private static void type(Form form, String label, String text) {
		((TextField) item(form, label)).setString(text);
	}

	private void ok(WaypointView form) throws Exception {
		form.commandAction(WaypointView.OK_COMMAND, form);
		idle();
	}

	@Test
	public void waypointsAddedWithAMapShownAreDrawnListedAndStillListedAfterARestart() throws Exception {
		fendelor.apps.navBrowser.WorldMap.show(app, "11.37,47.2,11.47,47.32");
		idle();
		try {
			WaypointView form = addWaypoint();
			type(form, StringTable.description, "Hut");
			type(form, StringTable.latitudeLabel, "471530");
			type(form, StringTable.longitudeLabel, "112400");
			ok(form);
			assertNotSame(form, DisplayManager.getHost().getCurrentScreen());

			// a malformed coordinate is refused: the editor stays open
			form = addWaypoint();
			type(form, StringTable.description, "Spring");
			type(form, StringTable.latitudeLabel, "47.2");
			type(form, StringTable.longitudeLabel, "112400");
			ok(form);
			assertSame(form, DisplayManager.getHost().getCurrentScreen());
			type(form, StringTable.latitudeLabel, "471600");
			ok(form);
			assertNotSame(form, DisplayManager.getHost().getCurrentScreen());

			// the map's refresh draws both
			for (int i = 0; i < 150 && !(drawn("Hut") && drawn("Spring")); i++) {
				idle();
			}
			assertTrue(drawn("Hut") && drawn("Spring"));
			choose(MenuCommand.WAYPOINT_LIST);
			assertTrue(shown("Hut") && shown("Spring"));

			// a new process reads them from the point store
			start();
			fendelor.apps.navBrowser.WorldMap.show(app, "11.37,47.2,11.47,47.32");
			idle();
			choose(MenuCommand.WAYPOINT_LIST);
			for (int i = 0; i < 150 && !(shown("Hut") && shown("Spring")); i++) {
				idle();
			}
			assertTrue(shown("Hut") && shown("Spring"));
			Poi hut = listed("Hut");
			assertEquals(47.25833, hut.getAnchor().getPoint().getLatitude(), 1e-4);
			assertEquals(11.4, hut.getAnchor().getPoint().getLongitude(), 1e-4);
			assertEquals(47.26667, listed("Spring").getAnchor().getPoint().getLatitude(), 1e-4);
		} finally {
			fendelor.apps.navBrowser.WorldMap.remove(app);
		}
	}

	@Test
	public void theWegpunkteTabsWaypointListRowListsEachWaypointByNameAndDistance() throws Exception {
		for (String[] waypoint : new String[][] { { "Cabin", "470000" }, { "Spring", "470100" } }) {
			WaypointView form = addWaypoint();
			type(form, StringTable.description, waypoint[0]);
			type(form, StringTable.latitudeLabel, waypoint[1]);
			type(form, StringTable.longitudeLabel, "110000");
			ok(form);
		}
		android.view.View decor = app.getWindow().getDecorView();
		MenusAndSettingsTest.find(decor, android.widget.TabWidget.class).getChildTabViewAt(2).performClick(); // Wegpunkte
		MenusAndSettingsTest.tapRow(decor, MenuCommand.WAYPOINT_LIST.getLabel());
		idle();
		// the map is at the last one stored: the other is one minute of latitude away
		assertTrue(shown("Spring") && shown("Cabin") && shown("Waypoint | 1.85km"));
	}

	/** Whether the 2D map draws the waypoint of that description. */
	private static boolean drawn(String description) throws Exception {
		Field pois = app.map3.PoiDrawingPane.class.getDeclaredField("pois");
		pois.setAccessible(true);
		DynamicArray<Poi> drawn = (DynamicArray<Poi>) pois.get(null);
		for (int i = 0; drawn != null && i < drawn.size(); i++) {
			if (description.equals(drawn.get(i).getDescription())) {
				return true;
			}
		}
		return false;
	}

	/** Whether the window shows the text. */
	private boolean shown(String text) {
		return shown(app.getWindow().getDecorView(), text);
	}

	private static boolean shown(android.view.View v, String text) {
		if (v instanceof android.widget.TextView && v.isShown() && text.equals(((android.widget.TextView) v).getText().toString())) {
			return true;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			if (shown(((android.view.ViewGroup) v).getChildAt(i), text)) {
				return true;
			}
		}
		return false;
	}

	/** Picks the entry (0-based) of the form's n-th drop-down list of the coordinate group. */
	private static void pick(Form form, int n, int entry) throws Exception {
		for (int i = 0; i < form.size(); i++) {
			if (form.get(i).getClass() == ChoiceGroup.class && n-- == 0) {
				android.widget.Spinner list = spinner(form.get(i).getView());
				list.getOnItemSelectedListener().onItemSelected(list, null, entry, entry);
				idle();
				return;
			}
		}
		throw new AssertionError("no list");
	}

	/** The waypoint of that description that the waypoint list has. */
	private static Poi listed(String description) {
		for (Poi poi : PoiManager.getInstance().getVisiblePois().getPois()) {
			if (description.equals(poi.getDescription())) {
				return poi;
			}
		}
		throw new AssertionError("not listed: " + description);
	}

	private static android.widget.Spinner spinner(android.view.View v) {
		if (v instanceof android.widget.Spinner) {
			return (android.widget.Spinner) v;
		}
		for (int i = 0; v instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) v).getChildCount(); i++) {
			android.widget.Spinner found = spinner(((android.view.ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private Coordinate stored() {
		DynamicArray<Poi> pois = PoiManager.getInstance().getVisiblePois().getPois();
		return pois.get(pois.size() - 1).getAnchor().getPoint();
	}

	@Test
	public void coordinatesTypedInUtmSwissGridAndMgrsAreConverted() throws Exception {
		WaypointView form = addWaypoint();
		pick(form, 0, 4); // UTM
		type(form, "N", "5200555");
		type(form, "E", "381849");
		pick(form, 1, 31); // zone 32
		ok(form);
		assertEquals(46.9480, stored().getLatitude(), 1e-4);
		assertEquals(7.4474, stored().getLongitude(), 1e-4);

		form = addWaypoint();
		pick(form, 0, 5); // Swiss grid
		type(form, "N", "100000");
		type(form, "E", "700000");
		ok(form);
		assertEquals(46 + 2 / 60d + 38.87 / 3600, stored().getLatitude(), 1e-4);
		assertEquals(8 + 43 / 60d + 49.79 / 3600, stored().getLongitude(), 1e-4);

		form = addWaypoint();
		pick(form, 0, 6); // MGRS
		type(form, "Coord (MGRS)", "32TLT8184900555");
		ok(form);
		assertEquals(46.9480, stored().getLatitude(), 1e-4);
		assertEquals(7.4474, stored().getLongitude(), 1e-4);
	}

	@Test
	public void aTurnTypeChosenInTheRouteEditorStoresATurnWaypointInTheTrack() throws Exception {
		Track track = new Track(ExportOptionsFactory.getInstance().defaultOptions(), "file://"
				+ new File(RuntimeEnvironment.getApplication().getCacheDir(), "plan.trk").getAbsolutePath());
		track.addPlainPoint(new Coordinate(47.1, 11.1, 500));
		fendelor.apps.navBrowser.WorldMap.show(app, "11.0,47.0,11.2,47.2");
		idle();
		app.getScreenController().showScreen(track, false);
		choose(MenuCommand.EDIT_TRACK);
		javax.microedition.ui.WidgetHost host = (javax.microedition.ui.WidgetHost) javax.microedition.ui.DisplayController.getInstance((javax.microedition.midlet.MIDlet) null).currentView;
		for (SearchableBar bar : SearchableBar.findViews(host, SearchableBar.class)) {
			if (bar.getDisplayable() instanceof PoiTypeList) {
				PoiTypeList types = (PoiTypeList) bar.getDisplayable();
				ListView rows = (ListView) types.getContentView();
				for (int i = 0; i < rows.getCount(); i++) {
					if (NavIcons.right.getLabel().equals(String.valueOf(rows.getAdapter().getItem(i)))) {
						rows.performItemClick(rows.getAdapter().getView(i, null, rows), i, i);
					}
				}
			}
		}
		for (int i = 0; i < 20 && track.getWaypointCount() == 0; i++) {
			idle();
		}
		assertEquals(1, track.getWaypointCount());
		fendelor.apps.navBrowser.WorldMap.remove(app);
		assertSame(NavIcons.right, shared.onyx.track.TrackOverlayItem.obtain(track, track.getWaypoint(0)).getDetails().getPoint());
	}
}
