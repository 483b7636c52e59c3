package shared.onyx.tour.attribute;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.DynamicArray;

/**
 * Tour direction attribute with import codes 0 and 1.
 */
public class Direction {

  /**
   * Declared before the constants so their constructors can add to it.
   */
  private static DynamicArray<Direction> all =  new DynamicArray<Direction>();
  
  /**
   * One way tours.
   */
  public final static Direction oneWay = new Direction(0, StringTable.currentMapPosition);
  
  /**
   * Round trip tours.
   */
  public final static Direction roundTrip = new Direction(1, StringTable.tourName);
  
  /**
   * Our import code.
   */
  private int code;
  
  /**
   * Our label.
   */
  private String label;
  
  /**
   * Constructor
   */  
  private Direction(int code, String label) {
    this.code = code;
    this.label = label;
    all.add(this);
  }
  
  public int getCode() {
    return code;
  }

  /**
   * Returns the direction with the given code, or oneWay if unknown.
   */
  public static Direction fromCode(int code) {
    // Unknown codes fall back to oneWay, code 0.
    for (Direction r: all) {
      if (r.getCode() == code) {
        return r;
      }
    }
    return oneWay;
  }

  @Override
  public String toString() { 
    return label;
  }

}
