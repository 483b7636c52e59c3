package shared.onyx.navigation.command;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import shared.onyx.geo.Coordinate;
import shared.onyx.navigation.OverspeedResult;
import shared.onyx.poi.Poi;

@RunWith(RobolectricTestRunner.class)
public class OverspeedDetectorTest {

  private static final double METERS_PER_DEGREE = 111189.6;

  private final Poi target = new Poi("Hut", 4, new Coordinate(47.0, 11.0, 0f));

  /** Walks north to the target at the given speed and returns the last result, 150 to 170 m short. */
  private OverspeedResult approach(double metersPerSecond) {
    // Limit: 100 m, or 10 s at the approach speed when that is farther.
    OverspeedDetector detector = new OverspeedDetector(new LimitScaler(100, 10));
    OverspeedResult result = null;
    for (int s = 0; s * metersPerSecond <= 600 - 150; s++) {
      double meters = 600 - s * metersPerSecond;
      Coordinate position = new Coordinate(47.0 - meters / METERS_PER_DEGREE, 11.0, 0f);
      result = detector.check(s * 1000L, position, target);
    }
    return result;
  }

  @Test
  public void firesWhenTheApproachIsFasterThanTheLimitAllows() {
    // 20 m/s: the window is 10 s, 200 m, and the walk ends at 160 m.
    OverspeedResult fast = approach(20);
    assertTrue(fast.isInRange());
    assertTrue(fast.isTriggered());
  }

  @Test
  public void staysQuietBelowTheLimit() {
    // 12 m/s: the window is 120 m, and the walk ends at 156 m.
    OverspeedResult slow = approach(12);
    assertTrue(slow.isInRange());
    assertFalse(slow.isTriggered());
  }
}
