/*
 * Holds the user profile and chosen output type for energy statistics in a lazily created
 * singleton fed by PropertyManager settings. registerSettings stores each setting with a default
 * and a menu item whose sink is this object, then calls accept so the profile picks up the stored
 * value. accept copies one setting's int value into the profile or output type, drops the cached
 * calculator and refreshes the waypoint distance statistic. getCalculator then builds a new
 * calculator from the profile through CalculatorFactory on its next call.
 */
package fendelor.u.statistics;

import shared.onyx.lang.StringTable;
import shared.onyx.track.TrackSource;
import shared.onyx.util.ChoiceValidator;
import shared.onyx.util.IntRangeValidator;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.TextSink;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;
import fendelor.u.calorie.CalculatorFactory;
import fendelor.u.calorie.UserProfile;
import fendelor.statistic.WaypointDistanceStatistic;
import fendelor.store.PropertyManager;

public class ExerciseSettings implements TextSink {

  private static volatile ExerciseSettings instance = null;

  /**
   * Describes how a raw value is shown; its id must equal its index in outputTypes, which
   * outputTypeAt checks.
   */
  public static class OutputType {
    private String description;
    private String iconName;
    private int id;
    private String name;
    private double factor;
    private int scale;

    public OutputType(int id, String name, String description, String iconName,
        double factor, int scale) {
      this.id = id;
      this.name = name;
      this.description = description;
      this.iconName = iconName;
      this.factor = factor;
      this.scale = scale;
    }

    public int getId() {
      return id;
    }

    public String getName() {
      return name;
    }

    public String getDescription() {
      return description;
    }

    public String getIconName() {
      return iconName;
    }

    public int getScale() {
      return scale;
    }

    /**
     * Multiplies by scale before dividing by factor; with factor 180 and scale 10 a raw value of
     * 360 gives 20.0, and the calories type (1, 1) returns the raw value.
     */
    public double scaleValue(double rawValue) {
      return (getScale() * rawValue) / factor;
    }
  }

  private static String zeroValue = "0";
  private static String oneValue = "1";
  private static String defaultTable = StringTable.maleChoice;

  // the currently selected output type
  public OutputType outputType;

  public UserProfile profile = new UserProfile();

  // the available output types, indexed by their id
  private static OutputType[] outputTypes = new OutputType[] {
      new OutputType(0, StringTable.caloriesOutputName,
          StringTable.caloriesOutputDescription,
          "statistic_cal.svg", 1, 1),
      new OutputType(1, StringTable.factor180OutputName,
          StringTable.factor180OutputDescription,
          "ape.svg", 180, 10),
      new OutputType(2, StringTable.factor230OutputName,
          StringTable.factor230OutputDescription,
          "ape.svg", 230, 10),
      new OutputType(3, StringTable.factor322OutputName,
          StringTable.factor322OutputDescription,
          "ape.svg", 322, 10),
      new OutputType(4, StringTable.factor270OutputName,
          StringTable.factor270OutputDescription,
          "ape.svg", 270, 10)
  };

  /**
   * Null until getCalculator builds it, and set back to null by invalidate so the next call uses
   * the current profile.
   */
  private TrackSource cachedCalculator;

  /**
   * A failing lookup is ignored and leaves outputType null; index 0 exists in the table with id 0,
   * so the lookup succeeds here.
   */
  private ExerciseSettings() {
    try {
      this.outputType = outputTypeAt(0);
    } catch (Exception e) {
    }
  }

  /*
   * (non-Javadoc)
   * @see
   * shared.onyx.util.TextSink#accept(java.lang.String)
   */
  @Override
  public void accept(String name) {
    try {
      // A failure here or in outputTypeAt is printed and skips the invalidate and refresh below,
      // leaving the profile unchanged.
      int protoValue = PropertyManager.getInstance().getIntValue(name);
      if (name.equals(StringTable.exerciseTypeSetting)) {
        profile.type = protoValue;
      } else if (name.equals(StringTable.weightSetting)) {
        profile.weight = protoValue;
      } else if (name.equals(StringTable.walkingStyleSetting)) {
        // The walking style value goes into profile.height, which WalkCalculator passes to
        // modeFactor as its mode.
        profile.height = protoValue;
      } else if (name.equals(StringTable.sexSetting)) {
        // The sex value goes into profile.age, which RunCalculator passes to energyForMode as its
        // mode, 0 or 1.
        profile.age = protoValue;
      } else if (name.equals(StringTable.outputTypeSetting)) {
        this.outputType = outputTypeAt(protoValue);
      }
      // Runs for every name, including ones that match no branch.
      invalidate(); // must re-gen calculator
      refreshDevice(); // reload device
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public TrackSource getCalculator() {
    if (cachedCalculator == null) {
      cachedCalculator = CalculatorFactory.createCalculator(profile);
    }
    return cachedCalculator;
  }

  public void invalidate() {
    this.cachedCalculator = null;
  }

  // need to make this class to a singleton, because TextSink will register
  public static ExerciseSettings getInstance() {
    // Double-checked locking: instance is assigned only after registerSettings has run, and being
    // volatile, a thread that sees it non-null sees the registered object.
    if (instance == null) {
      synchronized (ExerciseSettings.class) {
        if (instance == null) {
          ExerciseSettings created = new ExerciseSettings();
          created.registerSettings();
          instance = created;
        }
      }
    }
    return instance;

  }

  /**
   * Each put is followed by accept for exercise type, walking style, sex, weight and output type,
   * so those reach the profile at once; body height and age are stored without an accept call.
   */
  public void registerSettings() {
    try {
      // Shared by weight, body height and age, allowing 0 to 100000.
      IntRangeValidator validator = new IntRangeValidator(0, 100000, false);
      ChoiceValidator choice1 = new ChoiceValidator(new String[] {
          StringTable.maleChoice, StringTable.femaleChoice
      });
      // Order gives indices 0 to 3, the same numbers CalculatorFactory switches on.
      ChoiceValidator choice2 = new ChoiceValidator(new String[] {
          shared.onyx.langjava.StringTable.runningChoice,
          shared.onyx.langjava.StringTable.walkingChoice,
          shared.onyx.langjava.StringTable.powerMaleChoice,
          shared.onyx.langjava.StringTable.powerFemaleChoice
      });
      ChoiceValidator choice3 = new ChoiceValidator(new String[] {
          StringTable.walkingChoice,
          StringTable.speedWalkingChoice,
          StringTable.nordicWalkingChoice
      });
      PropertyManager.getInstance().putValue(StringTable.exerciseTypeSetting, zeroValue,
          new MenuItem2(
              512,
              3,
              2,
              StringTable.exerciseTypeSetting,
              StringTable.exerciseTypeSettingInfo,
              choice2, this));
      accept(StringTable.exerciseTypeSetting);
      PropertyManager.getInstance().putValue(StringTable.walkingStyleSetting, oneValue,
          new MenuItem2(
              512,
              3,
              2,
              StringTable.walkingStyleSetting,
              StringTable.walkingStyleSettingInfo,
              choice3, this));

      accept(StringTable.walkingStyleSetting);
      PropertyManager.getInstance().putValue(StringTable.sexSetting, defaultTable,
          new MenuItem2(
              512,
              3,
              2,
              StringTable.sexSetting,
              StringTable.sexSettingInfo,
              choice1, this));
      accept(StringTable.sexSetting);

      PropertyManager.getInstance().putValue(StringTable.weightSetting, "75",
          new MenuItem2(
              512,
              3,
              2,
              StringTable.weightSetting,
              StringTable.weightSettingInfo,
              validator, this));
      accept(StringTable.weightSetting);
      PropertyManager.getInstance().putValue(StringTable.bodyHeightSetting, "180",
          new MenuItem2(
              512,
              3,
              2,
              StringTable.bodyHeightSetting,
              StringTable.bodyHeightSettingInfo,
              validator, this));
      PropertyManager.getInstance().putValue(StringTable.ageSetting, "25",
          new MenuItem2(
              512,
              3,
              2,
              StringTable.ageSetting,
              StringTable.ageSettingInfo,
              validator, this));

      // Choice names come from outputTypes in table order, so position i names the type with id i;
      // the default is 0.
      PropertyManager.getInstance()
          .putValue(
              StringTable.outputTypeSetting,
              String.valueOf(0),
              new MenuItem2(
                  512,
                  3,
                  2,
                  StringTable.outputTypeSetting,
                  StringTable.outputTypeSettingInfo,
                  buildOutputTypeChoices(), this));
      accept(StringTable.outputTypeSetting);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void refreshDevice() {
    StatisticManager manager = StatisticManagerImpl.getInstance();
    StatisticValue value = manager
        .getStatistic(WaypointDistanceStatistic.position);
    // Does nothing when the position statistic is not registered; otherwise reset and
    // notifyIfChanged push an update before the manager refreshes.
    if (value != null) {
      // autofire to allow immediate update of value
      value.reset();
      value.notifyIfChanged();
      StatisticManagerImpl.getInstance().refresh();
    }
  }

  private static OutputType outputTypeAt(int protoValue) throws Exception {
    // Rejects indices at or past the table end, e.g. 5 with five types; a negative index still
    // reaches the array access and throws ArrayIndexOutOfBoundsException.
    if (outputTypes.length <= protoValue) {
      throw new Exception("Output-Type is out of range:" + protoValue);
    }
    OutputType type = outputTypes[protoValue];
    // Guards against table entries out of id order.
    if (type.getId() != protoValue) {
      throw new Exception("Output-Type mismatch expected: " + protoValue
          + " actual: " + type.getId());
    }
    return type;
  }

  private static ChoiceValidator buildOutputTypeChoices() {
    String[] choices = new String[outputTypes.length];
    for (int i = 0; i < choices.length; i++) {
      choices[i] = outputTypes[i].getName();
    }
    return new ChoiceValidator(choices);
  }
}
