package fendelor.navigation3;

import static org.junit.Assert.assertEquals;


import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import shared.onyx.file.ServerConfig;
import shared.onyx.geo.Coordinate;
import shared.onyx.service.LabelKind;
import shared.onyx.track.Track;
import shared.onyx.track.TrackOverlayItem;
import fendelor.navigation.NavIcons;

@RunWith(MidletTestRunner.class)
public class RouteRouterTest {

	@org.junit.Before
	public void start() {
		// the app's start sets up the turn types the router gives its waypoints
		org.robolectric.Robolectric.buildActivity(fendelor.apps.navBrowser.NavBrowser.class,
				new android.content.Intent(android.content.Intent.ACTION_MAIN)).setup().get().run();
	}

	@Test
	public void theStandInsReplyBecomesARouteWithATurnWaypointAtItsBend() throws Exception {
		RouteServerStandIn server = RouteServerStandIn.start();
		System.setProperty("server.url", "http://127.0.0.1");
		ServerConfig.route.withPort(server.getPort());
		try {
			Coordinate start = new Coordinate(47.12345, 8.54321, 0);
			Coordinate end = new Coordinate(47.15, 8.6, 0);
			Track route = new RouteRouter().findRoute(new Coordinate[] {start, end}, "DE", LabelKind.FIRST);

			assertEquals(1, server.getRequestCount());
			// north along the meridian, then a right turn east along the parallel
			assertEquals(3, route.getPointCount());
			assertEquals(start.getLatitude(), route.getPoint(0).getLatitude(), 1e-5);
			assertEquals(start.getLongitude(), route.getPoint(0).getLongitude(), 1e-5);
			assertEquals(end.getLatitude(), route.getPoint(2).getLatitude(), 1e-5);
			assertEquals(end.getLongitude(), route.getPoint(2).getLongitude(), 1e-5);
			assertEquals(1, route.getWaypointCount());
			assertEquals(end.getLatitude(), route.getWaypoint(0).getLatitude(), 1e-5);
			assertEquals(start.getLongitude(), route.getWaypoint(0).getLongitude(), 1e-5);
			assertEquals(NavIcons.right.getKey(), TrackOverlayItem.obtain(route, route.getWaypoint(0)).getDetails().getPoint().getKey());
		} finally {
			server.stop();
			ServerConfig.route.withPort(9555);
			System.clearProperty("server.url");
		}
	}
}
