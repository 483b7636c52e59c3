package shared.onyx.track;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.w3c.dom.Document;

@RunWith(RobolectricTestRunner.class)
public class TrackFileTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  /**
   * Nine points 0.001 degrees (111.19 m) apart going north, two minutes apart: flat at first,
   * then 10 m up on each step, 70 m in all.
   */
  private static final int[] ALTITUDES = {500, 500, 510, 520, 530, 540, 550, 560, 570};
  private static final long START = 1714557600L; // 2024-05-01 10:00:00 UTC
  private static final double DISTANCE = 8 * 111.1896;

  private static double latitude(int i) {
    return 47.0 + i * 0.001;
  }

  private String write(String name, String text) throws Exception {
    File file = new File(tmp.getRoot(), name);
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(text.getBytes("UTF-8"));
    }
    return "file://" + file.getAbsolutePath();
  }

  private static void assertStatistics(Track track) {
    assertEquals(ALTITUDES.length, track.getPointCount());
    assertEquals(DISTANCE, track.viewState.getDistance(), 1.0);
    assertEquals(70, track.viewState.getAscent(), 0.01);
  }

  @Test
  public void trkTrackLoadsWithItsStatisticsAndSavesBack() throws Exception {
    StringBuilder trk = new StringBuilder("[track] v2\r\n(47.008,11.0)\r\n(47.0,11.0)\r\n--start--\r\n");
    for (int i = 0; i < ALTITUDES.length; i++) {
      trk.append("(" + latitude(i) + ",11.0," + ALTITUDES[i] + ".0," + (START + 120 * i) + ")\r\n");
    }
    Track track = Track.open(new ExportOptions(), write("walk.trk", trk.toString()));
    assertStatistics(track);

    String copy = "file://" + new File(tmp.getRoot(), "copy.trk").getAbsolutePath();
    track.setPath(copy);
    track.save(4);
    // Saving rebuilds the points; the figures must not count them twice.
    assertStatistics(track);
    Track reloaded = Track.open(new ExportOptions(), copy);
    assertStatistics(reloaded);
    assertEquals(START + 120 * 8, reloaded.getLastPoint().time);
  }

  @Test
  public void gpxTrackLoadsWithWaypointAndSavesBack() throws Exception {
    StringBuilder gpx = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\" xmlns:gpxtpx=\"" + HR_NS + "\">\n"
        + "<wpt lat=\"47.004\" lon=\"11.001\"><ele>530</ele><name>Spring</name></wpt>\n"
        + "<trk><name>walk</name><trkseg>\n");
    for (int i = 0; i < ALTITUDES.length; i++) {
      gpx.append("<trkpt lat=\"" + latitude(i) + "\" lon=\"11.0\"><ele>" + ALTITUDES[i] + "</ele><time>2024-05-01T10:"
          + String.format("%02d", 2 * i) + ":00Z</time><extensions><gpxtpx:TrackPointExtension><gpxtpx:hr>" + (100 + i)
          + "</gpxtpx:hr></gpxtpx:TrackPointExtension></extensions></trkpt>\n");
    }
    gpx.append("</trkseg></trk>\n</gpx>\n");
    Track track = Track.open(new ExportOptions(), write("walk.gpx", gpx.toString()));
    assertStatistics(track);
    assertEquals(1, track.getWaypointCount());
    assertEquals(START + 120 * 8, track.getLastPoint().time);

    String copy = "file://" + new File(tmp.getRoot(), "copy.gpx").getAbsolutePath();
    track.setPath(copy);
    track.save(4);
    Track reloaded = Track.open(new ExportOptions(), copy);
    assertStatistics(reloaded);
    assertEquals(1, reloaded.getWaypointCount());
    // the heart rates are in the extension's namespace, which a namespace-aware reader resolves
    DocumentBuilderFactory xml = DocumentBuilderFactory.newInstance();
    xml.setNamespaceAware(true);
    Document saved = xml.newDocumentBuilder().parse(new File(tmp.getRoot(), "copy.gpx"));
    assertEquals(ALTITUDES.length, saved.getElementsByTagNameNS(HR_NS, "hr").getLength());
  }

  private static final String HR_NS = "http://www.garmin.com/xmlschemas/TrackPointExtension/v1";

  @Test
  public void gpxRoutePointKeepsItsOwnPlaceBesideItsRoutingPoints() throws Exception {
    String gpx = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<gpx version=\"1.1\" xmlns=\"http://www.topografix.com/GPX/1/1\""
        + " xmlns:gpxx=\"http://www.garmin.com/xmlschemas/GpxExtensions/v3\">\n"
        + "<rte><name>tour</name>\n"
        + "<rtept lat=\"47.0\" lon=\"11.0\"><ele>500</ele><time>2024-05-01T10:00:00Z</time>"
        + "<extensions><gpxx:RoutePointExtension>"
        + "<gpxx:rpt lat=\"47.001\" lon=\"11.0\"/><gpxx:rpt lat=\"47.002\" lon=\"11.0\"/>"
        + "</gpxx:RoutePointExtension></extensions></rtept>\n"
        + "<rtept lat=\"47.003\" lon=\"11.0\"><ele>530</ele></rtept>\n"
        + "</rte>\n</gpx>\n";
    Track track = Track.open(new ExportOptions(), write("tour.gpx", gpx));
    assertEquals(4, track.getPointCount());
    int starts = 0, lasts = 0;
    for (int i = 0; i < track.getPointCount(); i++) {
      TrackPoint p = track.getPoint(i);
      if (p.getLatitude() == 47.0) {
        starts++;
        assertEquals(500, p.getAltitude(), 0.01);
        assertEquals(START, p.time);
      }
      if (p.getLatitude() == 47.002) {
        lasts++;
      }
    }
    // The route point is stored at its own place, and the last routing point only once.
    assertEquals(1, starts);
    assertEquals(1, lasts);
  }
}
