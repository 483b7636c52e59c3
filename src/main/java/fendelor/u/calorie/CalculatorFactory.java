/*
 * Maps the profile type to a calculator: 0 run, 1 walk, 2 and 3 power with flag true or false; a
 * null profile or any other type returns null.
 */
package fendelor.u.calorie;

import shared.onyx.track.TrackSource;

public class CalculatorFactory {

  public static TrackSource createCalculator(UserProfile profle) {
    if (profle == null) {
      return null;
    }
    switch (profle.type) {
    case 0:
      return new RunCalculator(profle);
    case 1:
      return new WalkCalculator(profle);
    case 2:
      return new PowerCalculator(profle, true);
    case 3:
      return new PowerCalculator(profle, false);
    }
    return null;
  }
}
