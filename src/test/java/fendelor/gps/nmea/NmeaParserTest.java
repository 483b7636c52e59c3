package fendelor.gps.nmea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.InputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fendelor.gps.TrackFile;
import shared.onyx.geo.Coordinate;
import shared.onyx.track.Routable;
import shared.onyx.util.FormatException;

@RunWith(RobolectricTestRunner.class)
public class NmeaParserTest {
	// as LocationTracker hands them over: split on '$'
	private static final String GSV = "GPGSV,3,1,11,10,63,137,17,07,61,098,15,05,59,290,20,08,54,157,30*70";
	private static final String RMC = "GPRMC,092751.000,A,4717.1200,N,00833.9300,E,10.0,45.0,150624,,,A*66\r\n";
	private static final String GGA = "GPGGA,092750.000,4717.1127,N,00833.9155,E,1,6,1.2,480.0,M,48.0,M,,*60";

	@Test
	public void ggaRmcAndGsvMakeOneFix() throws Exception {
		NmeaParser parser = new NmeaParser();

		NmeaFix fix = parser.parse(new String[] { "", GSV, RMC });
		assertTrue(fix.isActive());
		assertEquals(47.285333, fix.getPosition().getLatitude(), 1e-6);
		assertEquals(8.5655, fix.getPosition().getLongitude(), 1e-6);
		assertEquals(1718443671000L, fix.getTime()); // 2024-06-15 09:27:51 UTC
		assertEquals(5.1444f, fix.getPrecision(), 1e-3f); // 10 knots in m/s
		assertEquals(45f, fix.getAccuracy(), 0f); // course
		assertEquals(11, fix.getQuality()); // satellites in view, no GGA yet

		fix = parser.parse(new String[] { GGA });
		assertEquals(47.285212, fix.getPosition().getLatitude(), 1e-6);
		assertEquals(480f, fix.getPosition().getAltitude(), 0f);
		assertEquals(6, fix.getQuality()); // satellites used
		assertEquals(6f, fix.getSpeed(), 1e-4f); // accuracy from HDOP 1.2
		assertEquals(4, fix.getSatelliteCount()); // best grade: < 50 m, > 4 satellites
		assertEquals(5.1444f, fix.getPrecision(), 1e-3f); // speed kept from the RMC
	}

	@Test
	public void anRmcAheadOfItsGgaWaitsForThatHeight() throws Exception {
		final InputStream data = new ByteArrayInputStream(("$GPRMC,092752.000,A,4717.1300,N,01124.2400,E,2.0,45.0,150624,,,A*55\r\n"
				+ "$GPGGA,092752.000,4717.1300,N,01124.2400,E,1,08,1.0,580.0,M,47.0,M,,*57\r\n"
				+ "$GPRMC,092753.000,A,4717.1500,N,01124.2600,E,2.0,45.0,150624,,,A*50\r\n"
				+ "$GPGGA,092753.000,4717.1500,N,01124.2600,E,1,08,1.0,745.0,M,47.0,M,,*59\r\n").getBytes());
		NmeaParser parser = new NmeaParser();
		parser.setTrackFile(new TrackFile() {
			public InputStream openStream() { return data; }
			public boolean hasMore() { return false; }
			public String readName() { return null; }
			public void write(String path) {}
			public void close() {}
		});

		parser.getFix(); // the first RMC: no GGA seen yet
		assertEquals(580f, parser.getFix().getPosition().getAltitude(), 0f);
		Routable second = parser.getFix();
		assertEquals(47.285833, second.getPosition().getLatitude(), 1e-6);
		assertEquals(745f, second.getPosition().getAltitude(), 0f);
		assertEquals(1.0289f, second.getPrecision(), 1e-3f); // the speed of its RMC
	}

	@Test
	public void aGgaPastMidnightTakesTheNextDay() throws Exception {
		NmeaParser parser = new NmeaParser();
		parser.parse(new String[] { "GPRMC,235959.000,A,4717.1200,N,00833.9300,E,1.0,45.0,150624,,,A" });

		NmeaFix fix = parser.parse(new String[] { "GPGGA,000001.000,4717.1127,N,00833.9155,E,1,6,1.2,480.0,M,48.0,M,," });
		assertEquals(1718496001000L, fix.getTime()); // 2024-06-16 00:00:01 UTC
		// an RMC keeps the date it carries: a replayed file starting over
		fix = parser.parse(new String[] { "GPRMC,092751.000,A,4717.1200,N,00833.9300,E,1.0,45.0,150624,,,A" });
		assertEquals(1718443671000L, fix.getTime()); // 2024-06-15 09:27:51 UTC
	}

	@Test(expected = FormatException.class)
	public void badChecksumIsRejected() throws Exception {
		new NmeaParser().parse(new String[] { GGA.replace("*60", "*61") });
	}

	@Test
	public void replayedSentencesMoveThePosition() throws Exception {
		final InputStream data = new ByteArrayInputStream(("garbage\r\n" + "$" + GSV + "\r\n"
				+ "$GPRMC,092752.000,A,4717.1300,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n"
				+ "$GPRMC,092753.000,A,4717.1500,N,00833.9800,E,10.0,45.0,150624,,,A*68\r\n").getBytes());
		NmeaParser parser = new NmeaParser();
		parser.setTrackFile(new TrackFile() { // a recorded file: read as a stream
			public InputStream openStream() { return data; }
			public boolean hasMore() { return false; }
			public String readName() { return null; }
			public void write(String path) {}
			public void close() {}
		});

		Coordinate first = parser.getFix().getPosition();
		Routable second = parser.getFix();
		assertTrue(second.isActive());
		assertEquals(47.285833, second.getPosition().getLatitude(), 1e-6);
		assertTrue(second.getPosition().differsFrom(first));
		try {
			parser.getFix();
			fail("end of data");
		} catch (EOFException expected) {
		}
	}
}
