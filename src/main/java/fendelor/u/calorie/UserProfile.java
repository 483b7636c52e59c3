package fendelor.u.calorie;

// stores the properties of the user
public class UserProfile {

  /**
   * Read by CalculatorFactory. Any value outside 0 to 3 gets no calculator.
   */
  public int type = 0; // 0 = running; 1 = walking; 2, 3 = power based calculation
  public int age;
  public int weight;
  public int height;

}
