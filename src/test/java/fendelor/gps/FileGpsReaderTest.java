package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fendelor.gps.nmea.NmeaParser;
import shared.onyx.geo.Coordinate;

@RunWith(RobolectricTestRunner.class)
public class FileGpsReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void replayedFileMovesThePositionAndStartsOver() throws Exception {
		File log = tmp.newFile("walk.nmea");
		FileOutputStream out = new FileOutputStream(log);
		out.write(("$GPRMC,092752.000,A,4717.1300,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n"
				+ "$GPRMC,092753.000,A,4717.1500,N,00833.9800,E,10.0,45.0,150624,,,A*68\r\n").getBytes());
		out.close();

		FileGpsReader reader = new FileGpsReader("file://" + log.getAbsolutePath());
		NmeaParser parser = new NmeaParser();
		parser.setTrackFile(reader);
		Coordinate first = parser.getFix().getPosition();
		Coordinate second = parser.getFix().getPosition();
		// not a .trk file: at its end the file is read again from the start
		Coordinate third = parser.getFix().getPosition();
		reader.close();

		assertEquals(47.285833, second.getLatitude(), 1e-6);
		assertTrue(second.differsFrom(first));
		assertEquals(first.getLatitude(), third.getLatitude(), 0);
	}
}
