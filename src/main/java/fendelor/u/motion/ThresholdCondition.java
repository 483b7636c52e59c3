/*
 * Tests statistic values against a limit chosen by mode: mode 1 matches ints below the int limit,
 * mode 2 matches floats below the float limit, and any other mode matches everything.
 */
package fendelor.u.motion;

import fendelor.stats.StatisticBase;
import fendelor.stats.StatisticFilter;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;

public class ThresholdCondition extends StatisticBase implements StatisticFilter {

  private int mode = -333333333;
  private int intLimit = -333333333;
  private float floatLimit = -3.3333334E08F;

  private StatisticManager source = null;

  public ThresholdCondition() {
    source = StatisticManagerImpl.getInstance();
  }

  /**
   * Sets only the float limit and the mode; with (5.0f, 2), 4.9f matches and 5.0f does not.
   */
  public ThresholdCondition(float theLimit, int value) {
    floatLimit = theLimit;
    mode = value;
  }

  @Override
  public boolean matchesInt(int value) {
    if (mode == 1) {
      return value < intLimit;
    } else {
      return true;
    }
  }

  @Override
  public boolean matchesFloat(float value) {
    if (mode == 2) {
      return (value) < floatLimit;
    } else {
      return true;
    }
  }

}
