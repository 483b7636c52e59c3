package fendelor.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import fendelor.geo.Service2;
import fendelor.gps.nmea.NmeaParser;
import fendelor.store.PropertyManager;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.FixListener;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Track;

@RunWith(MidletTestRunner.class)
public class FileGpsReaderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private File walk() throws Exception {
		File log = tmp.newFile("walk.nmea");
		FileOutputStream out = new FileOutputStream(log);
		// each second with the satellites in view, as a receiver writes it (the replay's pace)
		String satellites = "$GPGSV,2,1,08,01,40,083,46,02,17,308,41,12,07,344,39,14,22,228,45\r\n"
				+ "$GPGSV,2,2,08,15,40,083,46,17,17,308,41,22,07,344,39,24,22,228,45\r\n";
		out.write(("$GPRMC,092752.000,A,4717.1300,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n" + satellites
				+ "$GPRMC,092753.000,A,4717.1500,N,00833.9800,E,10.0,45.0,150624,,,A*68\r\n" + satellites).getBytes());
		out.close();
		return log;
	}

	@Test
	public void replayedFileMovesThePositionAndStartsOver() throws Exception {
		File log = walk();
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

	@Test
	public void fileSavedAsTheReceiverFeedsTheAppsPosition() throws Exception {
		MIDlet.a = RuntimeEnvironment.getApplication();
		PropertyManager.getInstance().setString("gpsreader", "fendelor.gps.FileGpsReader@file://" + walk().getAbsolutePath());
		Service2.instance = null;
		final List<Coordinate> fixes = new CopyOnWriteArrayList<Coordinate>();
		FixListener listener = new FixListener() {
			public void onUpdate(Track source, GpsFix fix) {
				if (fix != null) fixes.add(fix.getPosition());
			}

			public int getSize2() {
				return 0;
			}
		};
		Service2.getInstance().addListener(listener);
		try {
			Service2.refresh(); // the GPS menu's "open GPS"
			boolean moved = false;
			for (int i = 0; i < 200 && !moved; i++) {
				Thread.sleep(50);
				moved = fixes.size() > 1 && fixes.get(fixes.size() - 1).differsFrom(fixes.get(0));
			}
			assertTrue(Service2.getInstance() instanceof GpsReaderFactory);
			assertEquals(1, Service2.getInstance().getMode());
			assertTrue(moved);
			Service2.stop(); // "close GPS"
			assertEquals(3, Service2.getInstance().getMode());
		} finally {
			Service2.getInstance().removeListener(listener);
			Service2.stop();
			Service2.instance = null;
			PropertyManager.getInstance().setString("gpsreader", "");
		}
	}
}
