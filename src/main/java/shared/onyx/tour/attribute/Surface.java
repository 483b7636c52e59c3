package shared.onyx.tour.attribute;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ObjectList;

/**
 * Tour surface attribute.
 */
public class Surface  {

  /**
   * All known surfaces.
   */
  public static ObjectList<Surface> all = new DynamicArray<Surface>();

  /**
   * null object surface for unknown.
   */
  public final static Surface unrated = new Surface(0, StringTable.distanceLabel);

  /**
   * Codes run 0 to 4 without gaps.
   */
  public final static Surface easy = new Surface(1, StringTable.nameLabel);

  public final static Surface medium = new Surface(2, StringTable.difficultyLabel);

  public final static Surface hard = new Surface(3, StringTable.altitudeLabel);

  public final static Surface extreme = new Surface(4, StringTable.recreationalValueLabel);
  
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
  private Surface(int code, String label) {
    // Adds itself to all; all is declared first, so it is not null here.
    this.code = code;
    this.label = label;
    ((DynamicArray<Surface>) all).add(this);
  }
  
  public int getCode() {
    return code;
  }

  /**
   * Returns the surface with the given code, or unrated if unknown.
   */
  public static Surface fromCode(int code) {
    // Exact match; codes outside 0 to 4 return unrated.
    for (Surface s: all) {
      if (s.getCode() == code) {
        return s;
      }
    }
    return unrated;
  }
  
  /**
   * Label shown for this surface, also used by toString.
   */
  public String getLabel() { 
    return label;
  }
  
  @Override
  public String toString() { 
    return getLabel();
  }

}
