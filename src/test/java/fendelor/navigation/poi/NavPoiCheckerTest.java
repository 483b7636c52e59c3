package fendelor.navigation.poi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;

import javax.microedition.midlet.MidletTestRunner;
import javax.microedition.ui.StringItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import android.content.Intent;
import android.os.Looper;

import fendelor.apps.navBrowser.NavBrowser;
import fendelor.apps.common.Variant;
import fendelor.navigation.NavIcons;
import shared.onyx.menu.MenuEntry;
import shared.onyx.util.MenuCommand;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Label;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCollection;
import shared.onyx.poi.catalog.PoiTypes;

@RunWith(MidletTestRunner.class)
public class NavPoiCheckerTest {

	private static GpsFix fixAt(final Coordinate c) {
		return new GpsFix() {
			public Integer getCount() { return 1; }
			public Coordinate getPosition() { return c; }
			public long getTime() { return 0; }
			public float getSpeed() { return -1; }
			public float getCourse() { return 0; }
			public boolean isFixed() { return true; }
			public float getAccuracy() { return 0; }
			public float getPrecision() { return 0; }
			public int getSatelliteCount() { return 4; }
			public int getQuality() { return 1; }
			public int getMode() { return 0; }
			public Label getLabel() { return null; }
		};
	}

	@Test
	public void aWaypointSetAsTurnTargetGetsItsDistanceShownWhenApproached() throws Exception {
		Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		// nothing in the program calls it yet (the start should, once SoundManager is set)
		NavIcons.init();
		Poi waypoint = new Poi("", PoiTypes.getInstance().navigationPoint.getId(), new Coordinate(47.0, 8.0, 0));
		waypoint.setDetailsSource(NavIcons.left);
		PoiCollection pois = new PoiCollection();
		pois.add(waypoint);
		NavPoiChecker checker = new NavPoiChecker();
		checker.onPoisLoaded(pois);

		// walking north towards the waypoint: 300, 250, 200, 150 and 80 m away
		for (double metres : new double[] {300, 250, 200, 150, 80}) {
			checker.onUpdate(null, fixAt(new Coordinate(47.0 - metres / 111190.0, 8.0, 0)));
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();

		Field markerField = NavPoiChecker.class.getDeclaredField("marker");
		markerField.setAccessible(true);
		Object marker = markerField.get(checker);
		Field itemField = NavPoiMarker.class.getDeclaredField("distanceItem");
		itemField.setAccessible(true);
		assertEquals("80m", ((StringItem) itemField.get(marker)).getContentView().getText().toString());
	}

	@Test
	public void setTargetFromTheMenuRoutesToTheMapPosition() throws Exception {
		NavBrowser app = Robolectric.buildActivity(NavBrowser.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		app.run();
		shadowOf(Looper.getMainLooper()).idle();
		app.getMapController().addItem(Variant.GEO_POINT, new Coordinate(47.2692, 11.4041, 0));
		for (MenuEntry entry : app.getColors().getMenu().getEntries()) {
			if (entry.getDef().getResource() == MenuCommand.SET_TARGET) {
				entry.getDef().getListener().onAction(entry.getDef());
			}
		}
		Coordinate target = app.getScreenController().getPreviousScreen().getLastPoint();
		assertEquals(47.2692, target.getLatitude(), 1e-6);
		assertEquals(11.4041, target.getLongitude(), 1e-6);
	}
}
