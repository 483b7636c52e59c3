package shared.onyx.tour.attribute;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ObjectList;

/**
 * Tour grade attribute.
 */
public class Grade {

  /**
   * All known grades.
   */
  public static ObjectList<Grade> all = new DynamicArray<Grade>();

  /**
   * Null object for no grade.
   */
  public final static Grade none = new Grade(0, StringTable.anyDifficulty);

  /**
   * Grade for easy tours.
   */
  public final static Grade low = new Grade(1, StringTable.easy);

  /**
   * Grade for medium tours.
   */
  public final static Grade medium = new Grade(2, StringTable.medium);

  /**
   * Grade for difficult tours.
   */
  public final static Grade high = new Grade(3, StringTable.hard);
  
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
  private Grade(int code, String label) {
    // Each constant adds itself to all. This works only because all is declared above the
    // constants, since static fields initialise in textual order.
    this.code = code;
    this.label = label;
    ((DynamicArray<Grade>) all).add(this);
  }
  
  public int getCode() {
    return code;
  }
  
  /**
   * Returns the grade with the given code, or none if unknown.
   */
  public static Grade fromCode(int code) {
    // Linear scan in declaration order; any unknown code, e.g. 7, yields none.
    for (Grade g: all) {
      if (g.getCode() == code) {
        return g;
      }
    }
    return none;
  }
  
  @Override
  public String toString() { 
    return label;
  }


}
