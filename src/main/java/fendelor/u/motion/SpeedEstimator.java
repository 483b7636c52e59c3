package fendelor.u.motion;

import shared.onyx.util.MathUtil;

public class SpeedEstimator {

  // last timestamp which was used to calculate a valid speed
  private long lastTime = 0;
  // last distance which was used to calculate a valid speed
  private double lastValue;

  // speed calculated from the supplied distances in m/s
  private double speed;
  // estimated time in seconds to cover the last supplied distance
  private double smoothed;

  /*
   * Supply current value here
   * @param currentDistance the current distance
   * @param localTimestamp the local timestamp of the event
   */
  public void update(double currentDistance, long localTimestamp) {
    long localTime;
    // A timestamp of zero or below falls back to the wall clock in milliseconds.
    if (localTimestamp > 0) {
      localTime = localTimestamp;
    } else {
      localTime = System.currentTimeMillis();
    }
    // A lastTime of 0 means there is no reference yet. reset() returns to this state.
    if (lastTime == 0) {
      // store first time of reporting distance, to calculate speed
      lastTime = localTime;
      lastValue = currentDistance;
    } else {
      // The distance is expected to shrink while moving, so a positive difference means progress.
      double diffFromLast = lastValue - currentDistance;
      // if we moved 50 m we can use the previous time and value to
      // calculate a new speed from
      boolean isValidValue = (MathUtil.absDouble(diffFromLast) > 50);
      if (isValidValue) {
        if (diffFromLast > 0) { // positive means we move forward
          // Example: 120 m less over 30,000 ms gives 4 m/s.
          double time = ((localTime - lastTime) / 1000.0); // in seconds since
          // last
          // time
          speed = diffFromLast / time; // speed v=s/t in m/s
        } else {
          speed = 0; // distance grows, so speed is zero
        }
        lastTime = localTime;
        lastValue = currentDistance;
      }
    }
    if (speed > 0) {
      double currentSpeed = speed;
      // Example: 600 m left at 4 m/s gives 150 s.
      smoothed = currentDistance / currentSpeed;
    } else {
      // not valid, divide by speed 0
      smoothed = 0;
    }
  }

  // clears the reference time and distance
  public void reset() {
    // speed is not cleared here, so the first update after a reset still derives smoothed from the
    // old speed.
    lastTime = 0;
    lastValue = 0;
  }

  /*
   * @return the estimated time in seconds to cover the current distance
   */
  public double getSmoothed() {
    return smoothed;
  }

}
