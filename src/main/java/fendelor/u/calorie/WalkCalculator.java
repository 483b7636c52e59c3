package fendelor.u.calorie;

import shared.onyx.filter2.LinearFitter;
import shared.onyx.geo.Coordinate;

class WalkCalculator extends EnergyCalcBase implements
    shared.onyx.track.TrackSource {

  private int sampleCount;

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
  private long lastTime = 0;

  // fits the altitude over the cumulated distance
  private LinearFitter filter = new LinearFitter(10);

  public WalkCalculator(UserProfile profle) {
    super(profle);
  }

  @Override
  public int count() {
    return (isWarmedUp() ? (int) totalEnergy : -1);
  }

  public boolean isWarmedUp() {
    return (sampleCount > warmupSamples);
  }

  @Override
  public void addPoint(long timestamp, Coordinate s) {
    sampleCount += 1;
    // calculate distance to the last point
    int heightDifference = 0;
    if (lastSensor != null) {
      heightDifference = (int) s.greatCircleMeters(lastSensor);
      totalWork += heightDifference;
    }
    filter.addSample(totalWork, (int) s.getAltitude());
    // No speed estimate is used here. Every warmed-up sample adds energy for the distance of this
    // step alone.
    if (isWarmedUp()) {
      double grade = filter.getSlope();
      double elapsedMin = elapsedMinutes(lastTime, timestamp);
      addEnergy(heightDifference, grade, elapsedMin);
    }
    lastSensor = s;
    lastTime = timestamp;
  }

  private void addEnergy(int height, double grade, double minutes) {

    // The walking style choice index is stored in profile.height by ExerciseSettings, so 0, 1 and
    // 2 select the factors below.
    float modFactor = modeFactor(profile.height);

    // Multiplying by 100 turns the fitted slope into percent, e.g. 0.05 becomes 5.
    double outEnergy = tableEnergy(grade * 100, profile.weight, modFactor,
        height); // minutes parameter currently ignored
    totalEnergy += outEnergy;
  }

  /*
   * @param grade in percent eg. 1 == 1%
   * @param weight in kilos
   * @param modFactor factor to use, see modeFactor
   * @param height in meters
   * @return calculated energy
   */
  private double tableEnergy(double grade, int weight, float modFactor,
      int height) {
    // Example for the 0..10 band: 5 %, 75 kg, factor 1, 10 m gives ((0.25 + 0.95) * 75 + 0.84) *
    // 10 / 1000 = 0.908.
    double gradeInt = 0;
    // Bands share their endpoints and the first match wins, so -15, -10, 0 and 10 use the lower
    // band. Grades below -20 or above 15 add 0.
    if ((grade >= -20) && (grade <= -15)) {
      gradeInt = ((-0.01 * grade + 0.5) * weight + 0.84) * modFactor
          * height;
      gradeInt /= 1000;
    } else if ((grade >= -15) && (grade <= -10)) {
      gradeInt = ((-0.02 * grade + 0.35) * weight + 0.84) * modFactor
          * height;
      gradeInt /= 1000;
      // The cast rounds to single precision. The -20..-15 band keeps full double precision.
      gradeInt = (float) gradeInt;
    } else if ((grade >= -10) && (grade <= 0)) {
      gradeInt = ((0.04 * grade + 0.95) * weight + 0.84) * modFactor
          * height;
      gradeInt /= 1000;
      gradeInt = (float) gradeInt;
    } else if ((grade >= 0) && (grade <= 10)) {
      gradeInt = ((0.05 * grade + 0.95) * weight + 0.84) * modFactor
          * height;
      gradeInt /= 1000;
      gradeInt = (float) gradeInt;
    } else if ((grade >= 10) && (grade <= 15)) {
      gradeInt = ((0.07 * grade + 0.75) * weight + 0.84) * modFactor
          * height;
      gradeInt /= 1000;
      gradeInt = (float) gradeInt;
    }
    return gradeInt;
  }

  /*
   * Mode factor depending on the speed mode
   */
  private float modeFactor(int mode) {
    // Any mode other than 0, 1 or 2 returns -1, which turns the table energy negative.
    float modFactor = -1;
    switch (mode) {
    case 0: // walking
      modFactor = 1;
      break;
    case 1: // speed walking
      modFactor = 1.040f;

      break;
    case 2: // nordic walking
      modFactor = 1.080f;

      break;
    }
    return modFactor;
  }
}
