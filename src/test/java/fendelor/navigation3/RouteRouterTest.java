package fendelor.navigation3;

import static org.junit.Assert.assertEquals;


import javax.microedition.midlet.MidletTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

import shared.onyx.file.ServerConfig;
import shared.onyx.geo.Coordinate;
import shared.onyx.service.LabelKind;
import shared.onyx.track.Track;

@RunWith(MidletTestRunner.class)
public class RouteRouterTest {

	@Test
	public void theStandInsReplyBecomesARouteThroughThePostedPoints() throws Exception {
		RouteServerStandIn server = RouteServerStandIn.start();
		System.setProperty("server.url", "http://127.0.0.1");
		ServerConfig.route.withPort(server.getPort());
		try {
			Coordinate start = new Coordinate(47.12345, 8.54321, 0);
			Coordinate end = new Coordinate(47.15, 8.6, 0);
			Track route = new RouteRouter().findRoute(new Coordinate[] {start, end}, "DE", LabelKind.FIRST);

			assertEquals(1, server.getRequestCount());
			assertEquals(2, route.getPointCount());
			assertEquals(start.getLatitude(), route.getPoint(0).getLatitude(), 1e-5);
			assertEquals(start.getLongitude(), route.getPoint(0).getLongitude(), 1e-5);
			assertEquals(end.getLatitude(), route.getPoint(1).getLatitude(), 1e-5);
			assertEquals(end.getLongitude(), route.getPoint(1).getLongitude(), 1e-5);
		} finally {
			server.stop();
			ServerConfig.route.withPort(9555);
			System.clearProperty("server.url");
		}
	}
}
