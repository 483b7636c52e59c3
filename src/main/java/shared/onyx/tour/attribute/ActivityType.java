package shared.onyx.tour.attribute;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.DynamicArray;

/**
 * Tour activity type, each with a bit code and an icon.
 */
public class ActivityType {

  /**
   * Holds every type in declaration order. It is declared first so the constructors can append to
   * it.
   */
  private static DynamicArray<ActivityType> all =  new DynamicArray<ActivityType>();
  
  /**
   * Each code is a distinct bit, so a set of types fits in one int. A new type needs the next
   * unused bit, and an int holds at most 32.
   */
  public final static ActivityType hiking = new ActivityType(1, StringTable.hiking, "wandern.svg", false);
  
  public final static ActivityType mountainBiking = new ActivityType(2, StringTable.mountainBiking,  "mtb.svg", false);
  
  public final static ActivityType cycling = new ActivityType(4, StringTable.cycling, "rad.svg", false);
  
  public final static ActivityType skiing = new ActivityType(8, StringTable.skiTouring, "ski.svg", false);
  
  public final static ActivityType walking = new ActivityType(16, StringTable.nordicWalking, "walking.svg", true);
  
  public final static ActivityType horseback = new ActivityType(32, StringTable.horseRiding, "reiten.svg", true);
  
  public final static ActivityType tobogganing = new ActivityType(64, StringTable.sledging, "rodeln.svg", true);
  
  public final static ActivityType snowshoeing = new ActivityType(128, StringTable.snowshoe, "sschuh.svg", true);
  
  public final static ActivityType snowboarding = new ActivityType(256, StringTable.snowboard, "board.svg", true);
  
  public final static ActivityType winterWalking = new ActivityType(512, StringTable.climbing, "walking.svg", true);
  
  /**
   * Climbing tours along iron guided via ferratas.
   */
  public final static ActivityType viaFerrata = new ActivityType(1024, StringTable.viaFerrata, "klettersteig.svg", true);
  
  /**
   * Position in the list of all types.
   */
  private int index;

  /**
   * Our import code.
   */
  private int code;
  
  /**
   * Our label.
   */
  private String label;
  
  /**
   * Icon file name.
   */
  private String icon;
  
  /**
   * Seasonal activity if true.
   */
  private boolean seasonal;

  /**
   * Constructor
   */  
  private ActivityType(int code, String label, String icon, boolean season) {
    // Equals the position in all, because each constructor appends itself right afterwards;
    // getByIndex(index) therefore returns this type.
    this.index = all.size();
    this.code = code;
    this.label = label;
    this.icon = icon;
    this.seasonal = season;
    all.add(this);
  }
  
  /**
   * Returns our code.
   */
  public int getCode() {
    return code;
  }

  /**
   * Returns entry by index.
   */
  public static ActivityType getByIndex(int n) {
    // Returns null outside 0 to size-1.
    return n < 0 || n >= all.size() ? null : all.elementAt(n);
  }
  
  /**
   * Combines codes and returns result.
   */
  public static int combineCodes(DynamicArray<ActivityType> a) {
    // An empty list gives 0. Example: hiking and cycling give 1 | 4 = 5.
    int code = 0;
    for (ActivityType t: a) {
      code |= t.getCode();
    }
    return code;
  }

  /**
   * Returns our icon file name.
   */
  public String getIcon() {
    return icon;
  }
  
  /**
   * Filters all elements by encoded activity codes.
   */
  public static DynamicArray<ActivityType> filterByCode(int code) {
    DynamicArray<ActivityType> a =  new DynamicArray<ActivityType>();
    for (ActivityType t: all) {
      // Any shared bit counts: code 5 yields hiking and cycling, while 0 yields an empty list.
      if ((t.getCode() & code) != 0) {
        a.add(t);
      }
    }
    return a;
  }

  /**
   * Returns a label.
   */
  @Override
  public String toString() { 
    return label;
  }
  
  /**
   * Filter for certain seasonal activities.
   */
  public static ActivityType[] filterBySeasonal(boolean season) {
    // Keeps declaration order; seasonal is true exactly for codes 16 and above.
    DynamicArray<ActivityType> a =  new DynamicArray<ActivityType>();
    for (ActivityType t: all) {
      if (t.seasonal == season) {
        a.add(t);
      }
    }
    return a.toArray(new ActivityType[a.size()]);
  }
  
}
