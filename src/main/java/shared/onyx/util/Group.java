package shared.onyx.util;

/**
 * Holds the elements that share one group key.
 */
public class Group <ElementType, GroupKeyType> {
  /**
   * Each group starts with its own empty array. groupBy appends members in input order.
   */
  public DynamicArray <ElementType> items = new DynamicArray <ElementType> ();
  public GroupKeyType key;
  public Group(GroupKeyType key) {
    this.key = key;
  }
}
