package fendelor.navigation3;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.gps.FileGpsReader;
import fendelor.gps.nmea.NmeaParser;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;

@RunWith(MidletTestRunner.class)
public class TrackRecorderTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** The live GPS producer: the recorder only takes fixes of producer 1. */
	private static final shared.onyx.geo.Track LIVE = new shared.onyx.geo.Track() {
		public int getIndex() { return 1; }
		public void clear() { }
		public String getName() { return "GPS"; }
		public void close() { }
	};

	@Test
	public void fixesOfAReplayedGpsSourceBecomeASavedTrackOfTheirLength() throws Exception {
		File log = tmp.newFile("walk.nmea");
		FileOutputStream out = new FileOutputStream(log);
		// about 18.5 m between fixes, one second apart
		out.write(("$GPRMC,092752.000,A,4717.1300,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n"
				+ "$GPRMC,092753.000,A,4717.1400,N,00833.9500,E,10.0,45.0,150624,,,A*64\r\n"
				+ "$GPRMC,092754.000,A,4717.1500,N,00833.9500,E,10.0,45.0,150624,,,A*62\r\n").getBytes());
		out.close();
		String path = "file://" + new File(tmp.getRoot(), "walk.trk").getAbsolutePath();
		Track track = new Track(ExportOptionsFactory.getInstance().defaultOptions(), path);
		TrackRecorder recorder = new TrackRecorder(track);

		FileGpsReader reader = new FileGpsReader("file://" + log.getAbsolutePath());
		NmeaParser parser = new NmeaParser();
		parser.setTrackFile(reader);
		double length = 0;
		Coordinate last = null;
		for (int i = 0; i < 3; i++) {
			GpsFix fix = parser.getFix();
			recorder.onUpdate(LIVE, fix);
			if (last != null) {
				length += fix.getPosition().greatCircleMeters(last);
			}
			last = fix.getPosition();
		}
		reader.close();
		track.save(4);

		Track saved = Track.open(ExportOptionsFactory.getInstance().defaultOptions(), path);
		assertEquals(3, saved.getPointCount());
		assertEquals(length, saved.viewState.getDistance(), 1.0);
	}
}
