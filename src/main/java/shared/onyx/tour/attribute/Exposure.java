/*
 * Defines a fixed set of exposure levels, each with an import code and a label, kept in a shared
 * list that fromCode searches to map imported codes back to instances.
 */
package shared.onyx.tour.attribute;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ObjectList;

/**
 * Tour exposure attribute.
 */
public class Exposure {

  /**
   * All known exposures.
   */
  public static ObjectList<Exposure> all = new DynamicArray<Exposure>();

  /**
   * These constants must come after the declaration of all, because static initializers run in
   * source order and each constructor adds itself to that list.
   */
  public final static Exposure none = new Exposure(0, StringTable.anyDifficulty);

  public final static Exposure low = new Exposure(1, StringTable.durationUpTo1h);

  public final static Exposure medium = new Exposure(2, StringTable.durationUpTo2h);

  public final static Exposure high = new Exposure(4, StringTable.durationUpTo4h);
  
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
  private Exposure(int code, String label) {
    this.code = code;
    this.label = label;
    ((DynamicArray<Exposure>) all).add(this);
  }
  
  public int getCode() {
    return code;
  }
  
  /**
   * Returns the exposure with the given code, or none if unknown.
   */
  public static Exposure fromCode(int code) {
    for (Exposure e: all) {
      if (e.getCode() == code) {
        return e;
      }
    }
    // A code with no match, such as 3, gives none.
    return none;
  }
  
  @Override
  public String toString() { 
    return label;
  }


}
