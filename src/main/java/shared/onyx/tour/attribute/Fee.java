package shared.onyx.tour.attribute;

import shared.onyx.langjava.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ObjectList;

/**
 * Tour fee attribute.
 */
public class Fee  {

  /**
   * All known fee categories.
   */
  public static ObjectList<Fee> all = new DynamicArray<Fee>();

  /**
   * Fee category for amount 0.
   */
  public final static Fee free = new Fee(0, StringTable.anyDifficulty);

  /**
   * Fee category for amount 5.
   */
  public final static Fee five = new Fee(5, StringTable.distance5km);

  /**
   * Fee category for amount 20.
   */
  public final static Fee twenty = new Fee(20, StringTable.distance20km);

  /**
   * Fee category for amount 50.
   */
  public final static Fee fifty = new Fee(50, StringTable.distance50km);

  /**
   * Fee category for amount 100.
   */
  public final static Fee hundred = new Fee(100, StringTable.distance100km);

  /**
   * Default category if the amount is unknown.
   */
  public static final Fee defaultFee = Fee.twenty;

  /**
   * Our import amount.
   */
  private int amount;
  
  /**
   * Display text returned by toString.
   */
  private String label;
  
  /**
   * Constructor
   */  
  private Fee(int amount, String label) {
    // Adds itself to all, which must be declared above the constants because statics initialise in
    // order.
    this.amount = amount;
    this.label = label;
    ((DynamicArray<Fee>) all).add(this);
  }
  
  public int getAmount() {
    return amount;
  }
  
  /**
   * Returns the category with the given amount, or the default if unknown.
   */
  public static Fee fromAmount(int amount) {
    // Exact match only: 10 or any other unlisted amount falls back to defaultFee, which is twenty,
    // not free.
    for (Fee f: all) {
      if (f.getAmount() == amount) {
        return f;
      }
    }
    return defaultFee;
  }
  
  @Override
  public String toString() { 
    return label;
  }

}
