package shared.onyx.airspace.loader;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.onyx.airspace.model.AirspaceCollector;
import shared.onyx.airspace.model.AirspaceFeature;
import shared.onyx.airspace.model.AirspaceVolume;
import shared.onyx.airspace.model.OverlayLoader;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;

@RunWith(RobolectricTestRunner.class)
public class OpenAirLoaderTest {

  @Rule public TemporaryFolder tmp = new TemporaryFolder();

  private static final String OPENAIR = "* two airspaces\n"
      + "AC D\nAN CTR TEST\nAL GND\nAH FL95\n"
      + "DP 47:00:00 N 011:00:00 E\nDP 47:00:00 N 011:10:00 E\n"
      + "DP 47:10:00 N 011:10:00 E\nDP 47:10:00 N 011:00:00 E\n"
      + "AC R\nAN RANGE\nAL 1500ft MSL\nAH 3000ft MSL\n"
      + "V X=47:05:00 N 011:08:00 E\nDC 2\n"
      + "AC Q\nAN NO OUTLINE\nDP 47:00:00 N 011:00:00 E\n";

  @Test
  public void openAirFileLoadsIntoAirspacesFoundByPosition() throws Exception {
    File file = new File(tmp.getRoot(), "alps.openair");
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(OPENAIR.getBytes("UTF-8"));
    }
    AirspaceCollector collector = new AirspaceCollector(OverlayLoader.loadOverlay(
        new String[] {"file://" + file.getAbsolutePath()}, AirspaceCollector.defaultOptions));

    DynamicArray<AirspaceVolume> found = new DynamicArray<AirspaceVolume>();
    // Inside the square and inside the circle (2 NM around 47:05 N 11:08 E): lowest floor first.
    collector.collectAirspaces(new Coordinate(47.0833, 11.14, 0f), found);
    assertEquals(2, found.size());
    assertEquals("D CTR TEST 0 agl/FL 95", found.get(0).describe());
    assertEquals("R RANGE 1500 msl/3000 msl", found.get(1).describe());
    assertEquals(450, found.get(1).getMinFeet());

    // Inside the square only.
    collector.collectAirspaces(new Coordinate(47.02, 11.02, 0f), found);
    assertEquals(1, found.size());

    // Outside both; the airspace without an outline was dropped.
    collector.collectAirspaces(new Coordinate(47.3, 11.5, 0f), found);
    assertEquals(0, found.size());
  }

  @Test
  public void twoAirspacesOfOneNameAndLimitsKeepBothOutlines() throws Exception {
    File file = new File(tmp.getRoot(), "split.openair");
    try (OutputStream out = new FileOutputStream(file)) {
      out.write(("AC D\nAN TMZ SPLIT\nAL GND\nAH FL95\n"
          + "DP 47:00:00 N 011:00:00 E\nDP 47:00:00 N 011:10:00 E\n"
          + "DP 47:10:00 N 011:10:00 E\nDP 47:10:00 N 011:00:00 E\n"
          + "AC D\nAN TMZ SPLIT\nAL GND\nAH FL95\n"
          + "DP 48:00:00 N 012:00:00 E\nDP 48:00:00 N 012:10:00 E\n"
          + "DP 48:10:00 N 012:10:00 E\nDP 48:10:00 N 012:00:00 E\n").getBytes("UTF-8"));
    }
    AirspaceCollector collector = new AirspaceCollector(OverlayLoader.loadOverlay(
        new String[] {"file://" + file.getAbsolutePath()}, AirspaceCollector.defaultOptions));

    DynamicArray<AirspaceVolume> found = new DynamicArray<AirspaceVolume>();
    collector.collectAirspaces(new Coordinate(47.05, 11.05, 0f), found);
    assertEquals(1, found.size());
    collector.collectAirspaces(new Coordinate(48.05, 12.05, 0f), found);
    assertEquals(1, found.size());
  }

  /**
   * A shapefile's points keep their own attributes when the dbf's header is longer than its field
   * descriptors (a padding byte) and a record before them is marked deleted ('*').
   */
  @Test
  public void shapefilePointsKeepTheirAttributesPastPaddingAndDeletedRecords() throws Exception {
    ByteBuffer shp = ByteBuffer.allocate(100 + 2 * 28);
    shp.putInt(9994).position(24);
    shp.putInt(shp.capacity() / 2);
    shp.order(ByteOrder.LITTLE_ENDIAN).putInt(1000).putInt(1).position(100);
    for (int i = 1; i <= 2; i++) {
      shp.order(ByteOrder.BIG_ENDIAN).putInt(i).putInt(10);
      shp.order(ByteOrder.LITTLE_ENDIAN).putInt(1).putDouble(11.0 + i).putDouble(47.0);
    }
    ByteBuffer dbf = ByteBuffer.allocate(32 + 32 + 2 + 2 * 6).order(ByteOrder.LITTLE_ENDIAN);
    dbf.put((byte) 3).position(4);
    dbf.putInt(2).putShort((short) 66).putShort((short) 6).position(32);
    dbf.put("NAME".getBytes("US-ASCII")).position(43);
    dbf.put((byte) 'C').position(48);
    dbf.put((byte) 5).position(64);
    dbf.put((byte) 0x0D).put((byte) 0);
    dbf.put("*Alpha Beta ".getBytes("US-ASCII"));
    File dir = tmp.getRoot();
    try (OutputStream out = new FileOutputStream(new File(dir, "huts.shp"))) {
      out.write(shp.array());
    }
    try (OutputStream out = new FileOutputStream(new File(dir, "huts.dbf"))) {
      out.write(dbf.array());
    }

    AirspaceSource source = LoaderRegistry.load("file://" + new File(dir, "huts.shp").getAbsolutePath(), null, true);
    source.next();
    AirspaceFeature second = source.next();
    assertEquals("NAME: Beta\n", second.type);
  }
}
