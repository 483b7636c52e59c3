package shared.onyx.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GeoMathTest {

  @Test
  public void headingDifferenceFoldsOverNorth() {
    assertEquals(20, GeoMath.wrappedDistance(350, 10));
    assertEquals(20, GeoMath.wrappedDistance(10, 350));
    assertEquals(180, GeoMath.wrappedDistance(0, 180));
    assertEquals(45, GeoMath.wrappedDistance(90, 45));
  }
}
