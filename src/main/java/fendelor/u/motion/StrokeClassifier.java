package fendelor.u.motion;

import fendelor.stats.StatisticBase;
import fendelor.stats.StatisticFilter;
import fendelor.stats.StatisticManagerImpl;
import fendelor.u.stats.IntRingStats;
import fendelor.u.stats.LevelSource;

/**
 * Flags values that leave the band around the running mean. It only decides once the ring's spread
 * reaches minScore, with thresholds picked by the current level.
 */
public class StrokeClassifier extends StatisticBase implements StatisticFilter {

  public StrokeClassifier() {
    smoother = new IntRingStats(10);
    tolerance = 10;
    // levels reported by the level source
    typeA = 1;
    typeB = 2;
    typeC = 3;
  }

  // specifies how many consecutive deviating values are available
  private int consecutiveCount = 0;

  private int currentType = -333333333;

  private int typeA = -333333333;
  private int typeB = -333333333;
  private int typeC = -333333333;

  /**
   * Field initializers run before the constructor body, so the values set in the constructor
   * replace these defaults.
   */
  private IntRingStats smoother = null;

  private float lastValue = -3.3333334E08F;

  private float smoothed = -3.3333334E08F;
  private float tolerance = -3.3333334E08F;
  private float minScore = -3.3333334E08F;

  private LevelSource typeSource = null;

  /* returns true, when the value deviates from the mean by more than the
   * tolerance
   * (non-Javadoc)
   * @see fendelor.stats.StatisticFilter#matchesFloat(float)
   */
  @Override
  public boolean matchesFloat(float value) {
    // if first start, we take the first value to start with, result is false
    if (smoother.isEmpty()) {
      lastValue = value; // just the default value
      smoother.add(lastValue);
      return false;
    }

    if (typeSource == null) {
      // The level source is looked up lazily on the first decision and then cached.
      this.typeSource = ((StatisticManagerImpl) (StatisticManagerImpl
          .getInstance())).getDefaultListener();
      if (typeSource == null) {
        // give in, we cant work without a level source
        return true;
      }
    }
    // add this value to the current ring
    this.currentType = typeSource.getLevel();
    // Levels other than typeA, typeB and typeC keep the previously set tolerance and minScore.
    if (currentType == typeA) {
      tolerance = 10;
      minScore = 3;
    } else if (currentType == typeB) {
      tolerance = 25;
      minScore = 8;
    } else if (currentType == typeC) {
      tolerance = 35;
      minScore = 10;
    }

    // The value is added before the mean is taken, so the mean already includes it.
    this.smoother.add(value);
    this.smoothed = smoother.stdDev();
    this.lastValue = smoother.mean();
    // If the spread is below minScore, no decision is made and the deviation counter only decays.
    if (smoothed < minScore) {
      // not enough motion where detected so far
      if (consecutiveCount > 0) {
        consecutiveCount -= 1; // go down, when a lower or equal value has
      }
      return false;
    }
    // we are allowed to do a decision
    boolean res;
    // This is an open band. With mean 50 and tolerance 10, only values 41 to 59 count as regular.
    boolean rowValueDetected = lastValue - tolerance < value
        && value < lastValue + tolerance;
    if (rowValueDetected) {
      if (consecutiveCount > 0) {
        consecutiveCount -= 1; // go down, when a lower or equal value has
      }
      res = false;
    } else {
      consecutiveCount++;
      res = true;
    }
    // we reset, in case we would have too manye consecutive events
    if (consecutiveCount == 4) {
      // after 4 times, we take the current value as the leading one
      smoother.reset();
      smoother.add(value);
      consecutiveCount = 0;
    }
    return res;
  }

  @Override
  public boolean matchesInt(int value) {
    // Integer values never match.
    return false;
  }

}
