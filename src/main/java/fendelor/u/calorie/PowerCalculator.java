package fendelor.u.calorie;

import shared.onyx.filter2.LinearFitter;
import shared.onyx.geo.Coordinate;

public class PowerCalculator extends EnergyCalcBase implements
    shared.onyx.track.TrackSource {

  private boolean isMale;

  /**
   * Starts at -1, so count() reports one below the energy actually added.
   */
  private double totalEnergy = -1;

  // the calculation takes 10 samples to calculate correct values
  private int warmupSamples = 10;

  // cumulated distance in meters
  private int totalWork = 0;

  // last coordinates used
  private Coordinate lastSensor = null;
  private long lastTimestamp = 0;

  // sample count since calculation started
  private int sampleCount;
  // the last speed measured in m/s
  private double speed;
  // last samples timestamp in ms
  private long lastTime;
  private double lastWork;

  // fits the altitude over the cumulated distance
  private LinearFitter filter = new LinearFitter(10);

  /*
   * @param male true if male, false for female
   */
  public PowerCalculator(UserProfile profile, boolean male) {
    super(profile);
    this.isMale = male;
  }

  @Override
  public int count() {
    // Returns -1 until more than warmupSamples points have arrived. After that the total is
    // truncated toward zero.
    return (isWarmedUp() ? (int) totalEnergy : -1);
  }

  public boolean isWarmedUp() {
    return (sampleCount > warmupSamples);
  }

  @Override
  public void addPoint(long timestamp, Coordinate s) {
    sampleCount += 1;
    int heightDifference = 0;
    if (lastSensor != null) {
      heightDifference = (int) s.greatCircleMeters(lastSensor);
      totalWork += heightDifference;
    }
    filter.addSample(totalWork, (int) s.getAltitude());
    // Speed is estimated on the first sample and then on every tenth sample, from the distance
    // covered since the previous estimate.
    if (lastTime == 0 || ((sampleCount % 10) == 0)) {
      if (lastTime > 0) {
        // This is long division, so a 9,800 ms gap counts as 9 s. Gaps under one second give 0,
        // and the speed is left unchanged.
        double timediff = (timestamp - lastTime) / 1000;
        double workdiff = ((double) totalWork - lastWork);
        if (timediff > 0) {
          speed = workdiff / timediff;
        }
      }
      lastTime = timestamp;
      lastWork = totalWork;
    }
    if (isWarmedUp()) {
      // This step's distance times the fitted altitude-per-metre slope gives the metres climbed.
      double workDiff = heightDifference * filter.getSlope();
      double elapsedMin = elapsedMinutes(lastTimestamp, timestamp);
      addEnergy(elapsedMin, workDiff);
    }
    lastSensor = s;
    lastTimestamp = timestamp;
  }

  /*
   * @param minutes in minutes
   * @param workDiff climbed height in meters
   */
  private void addEnergy(double minutes, double workDiff) {
    double localEnergy = 0;
    // Descents, level steps and zero-length intervals fall back to the resting rate instead.
    if ((workDiff > 0) && (minutes != 0)) {
      // actual speed: in m/s
      double speedCopy = speed;

      // returns the POWER P in Watt
      // P = (m*g*w/t + v * m * cr * g + c * v * v * v)
      // varA = m*g*w/t
      double varA = (profile.weight * 9.81 * workDiff) / minutes;
      // varB = m * cr * g
      double varB;
      // varC = c * v * v * v in Watt
      double varC;
      if (isMale) {
        varC = 0.29823750000000004 * speedCopy * speedCopy * speedCopy;
        varB = profile.weight * 0.0092 * 9.81;
      } else {
        varB = profile.weight * 0.006 * 9.81;
        varC = 0.1897875 * speedCopy * speedCopy * speedCopy;
      }
      // The result is divided by 4186.8 J per kcal and by 0.23 efficiency, so 963 J becomes about
      // 1 kcal.
      double energy_j = (varA + speedCopy * varB + varC) * minutes;
      double efficiency = 0.23;

      // convert from J to kcal
      localEnergy = Math.abs(energy_j / 4186.8 / efficiency);
    } else {
      // resting metabolic rate
      float kcal_r = 3;
      // At 3 kcal per minute, a 0.5 min step adds 1.5 kcal.
      localEnergy = minutes * kcal_r;
    }
    totalEnergy += localEnergy;
  }
}
