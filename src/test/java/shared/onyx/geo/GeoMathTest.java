package shared.onyx.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import fendelor.geo.HeadingTracker;

@RunWith(RobolectricTestRunner.class)
public class GeoMathTest {

  @Test
  public void headingDifferenceFoldsOverNorth() {
    assertEquals(20, GeoMath.wrappedDistance(350, 10));
    assertEquals(20, GeoMath.wrappedDistance(10, 350));
    assertEquals(180, GeoMath.wrappedDistance(0, 180));
    assertEquals(45, GeoMath.wrappedDistance(90, 45));
  }

  @Test
  public void compassHeadingsAveragedOverNorthStayOnTheCircle() {
    HeadingTracker.storeHeading(10);
    HeadingTracker.storeHeading(200);
    assertEquals(285, HeadingTracker.compHeading);
    HeadingTracker.storeHeading(10);
    assertEquals(285, HeadingTracker.compHeading);
    // a map turned north up stays so for a direction within 0.75 granularity of north
    assertEquals(0, HeadingTracker.simpleSmooth(30, 0, 20));
  }

  @Test
  public void aCompassHeadingAQuarterOffEitherWayIsTakenWithoutAReset() {
    try {
      HeadingTracker.m_Streaming = true;
      HeadingTracker.wndwHdgCt = 0;
      HeadingTracker.simpleSmooth(90, 0, -1); // standing
      int raw = HeadingTracker.getRawHeading();
      HeadingTracker.wndwHdgCt = 1; // moving
      for (int turn : new int[] {90, 270}) {
        HeadingTracker.compHeading = (raw + turn) % 360;
        assertEquals(HeadingTracker.compHeading, HeadingTracker.simpleSmooth(1, -1, -1));
        assertEquals(raw, HeadingTracker.getRawHeading()); // the GPS buffers were kept
      }
    } finally {
      HeadingTracker.m_Streaming = false;
      HeadingTracker.wndwHdgCt = 0;
    }
  }
}
