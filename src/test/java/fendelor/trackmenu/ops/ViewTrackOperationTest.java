package fendelor.trackmenu.ops;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileInputStream;
import java.lang.reflect.Proxy;
import java.nio.file.Files;

import javax.microedition.midlet.MidletTestRunner;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;

import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackRef;
import shared.onyx.geo.Coordinate;
import shared.onyx.track.ExportOptions;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.track.TrackFormat;

@RunWith(MidletTestRunner.class)
public class ViewTrackOperationTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aTrackExportedAsGpxReadsBackEqual() throws Exception {
		String path = "file://" + new File(tmp.getRoot(), "walk.trk").getAbsolutePath();
		Track track = new Track(ExportOptionsFactory.getInstance().defaultOptions(), path);
		track.addPlainPoint(new Coordinate(47.2855, 8.5658, 420));
		track.addPlainPoint(new Coordinate(47.2857, 8.5661, 425));
		track.addPlainPoint(new Coordinate(47.2860, 8.5665, 431));
		track.save(4);
		// no app services are needed by the export; the host only gets refresh() at the end
		AppHost app = (AppHost) Proxy.newProxyInstance(AppHost.class.getClassLoader(),
				new Class<?>[] {AppHost.class}, (proxy, method, args) -> null);

		new ViewTrackOperation().perform(app, new TrackRef(path));

		File gpx = new File(tmp.getRoot(), "walk.gpx");
		for (int i = 0; i < 100 && !(gpx.exists() && new String(Files.readAllBytes(gpx.toPath())).contains("</gpx>")); i++) {
			Thread.sleep(50);
		}
		Track back = new Track(new ExportOptions(false, TrackFormat.FORMAT_GPX, false), new FileInputStream(gpx));
		assertEquals(track.getPointCount(), back.getPointCount());
		for (int i = 0; i < track.getPointCount(); i++) {
			assertEquals(track.getPoint(i).getLatitude(), back.getPoint(i).getLatitude(), 1e-6);
			assertEquals(track.getPoint(i).getLongitude(), back.getPoint(i).getLongitude(), 1e-6);
			assertEquals(track.getPoint(i).getAltitude(), back.getPoint(i).getAltitude(), 0.5);
		}
	}
}
