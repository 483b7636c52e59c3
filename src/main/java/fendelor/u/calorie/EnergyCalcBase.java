package fendelor.u.calorie;

abstract class EnergyCalcBase {

  // physical user profile: age, weight, height, gender...
  public UserProfile profile;

  protected EnergyCalcBase(UserProfile profle) {
    this.profile = profle;
  }

  // minutes between both timestamps, full hours are not counted
  public double elapsedMinutes(long oldTime, long newTime) {
    long elapsed = newTime - oldTime;
    double seconds = (elapsed / 1000) % 60;
    double minutes = ((elapsed / 1000) / 60) % 60;
    return minutes + seconds / 60;
  }

}
