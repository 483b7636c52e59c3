package fendelor.bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fendelor.gps.GpsMonikerList;
import fendelor.gps.TrackFile;
import fendelor.gps.nmea.NmeaParser;
import shared.onyx.geo.Coordinate;
import shared.onyx.track.Routable;

@RunWith(RobolectricTestRunner.class)
public class BtGpsSourceTest {

	@Test
	public void discoveredReceiverFeedsMovingFixes() throws Exception {
		javax.a.e.register("0011223344AA", "Test GPS",
				"$GPRMC,092752.000,A,4717.1300,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n"
						+ "$GPRMC,092753.000,A,4717.1500,N,00833.9800,E,10.0,45.0,150624,,,A*68\r\n");
		GpsMonikerList found = new GpsMonikerList();
		BtGpsSource.discover(found);
		assertEquals("Test GPS", found.get(found.size() - 1).getName());

		TrackFile reader = found.get(found.size() - 1).openTrack();
		NmeaParser parser = new NmeaParser();
		parser.setTrackFile(reader);
		Coordinate first = parser.getFix().getPosition();
		Routable second = parser.getFix();
		reader.close();

		assertTrue(second.isActive());
		assertEquals(47.285833, second.getPosition().getLatitude(), 1e-6);
		assertTrue(second.getPosition().differsFrom(first));
	}
}
