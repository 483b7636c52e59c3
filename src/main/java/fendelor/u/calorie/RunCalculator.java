package fendelor.u.calorie;

import shared.onyx.filter2.LinearFitter;
import shared.onyx.geo.Coordinate;

class RunCalculator extends EnergyCalcBase implements
    shared.onyx.track.TrackSource {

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

  public RunCalculator(UserProfile profile) {
    super(profile);
  }

  @Override
  public int count() {
    // Returns -1 until more than warmupSamples points have arrived.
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
        // and the speed keeps its old value.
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
      // The fitted slope is altitude change per metre of cumulated distance, used as a fraction.
      // For example, 0.05 means 5 % uphill.
      double percentage = filter.getSlope();
      double elapsedMin = elapsedMinutes(lastTimestamp, timestamp);
      addEnergy(percentage, elapsedMin);
    }
    lastSensor = s;
    lastTimestamp = timestamp;
  }

  /*
   * @param grade slope of the altitude
   * @param minutes in minutes
   */
  private void addEnergy(double grade, double minutes) {
    // actual speed in meters per minute
    double speedCopy = speed * 60;
    // No energy accrues until a positive speed has been estimated, which needs at least ten
    // samples after the first.
    if (speedCopy > 0) {
      // profile.age is passed as the mode. ExerciseSettings stores the sex choice index there, and
      // only 0 and 1 yield energy.
      double outEnergy = energyForMode(profile.age, minutes, profile.weight,
          speedCopy, grade);
      totalEnergy += outEnergy;
    }
  }

  /*
   * @param mode female or male
   * @param workoutMin runtime in minutes
   * @param weight user weight in kilos
   * @param speed speed in meters per minute
   * @param grade slope of the altitude
   * @return net energy
   */
  private double energyForMode(int mode, double workoutMin, int weight,
      double speed, double grade) {
    if (mode == /* male */0) { // male
      double metabolicRate = netEnergyRate(speed, grade);
      // Example: 200 m/min on the flat gives 10 MET. For 75 kg over 10 min this is 10 * (10 * 3.5
      // * 75) / 200 = 131.25.
      return workoutMin * (metabolicRate * 3.5 * weight) / 200;
    } else if (mode == /* female */1) { // female
      double metabolicRate = netEnergyRate(speed, grade);
      return workoutMin * (metabolicRate * 3.15 * weight) / 200;
    } else {
      return 0;
    }
  }

  // calculate additional metabolic rate using the given speed and grade
  private double netEnergyRate(double speed, double grade) {
    // The grade term scales with speed. At 200 m/min and grade 0.05 it adds 9 to the flat term of
    // 35.
    double gradeM = speed * 0.9 * grade;
    double flatM = 0.175 * speed;
    double netM = (flatM + gradeM);
    double netMETBurned = netM / 3.5;
    // With steep downhill, e.g. grade -0.25, netM is -0.05 * speed. The absolute value still
    // counts it as positive energy.
    return Math.abs(netMETBurned);
  }

}
