package shared.onyx.util;

public interface ObjectList<ElementType> extends Iterable<ElementType> {
  /**
   * Return a requested element.
   * @param idx The index of the element to be returned.
   * @return Returns the element with the index {@code idx}.
   */
  public ElementType get(int idx);

  @SuppressWarnings("unchecked")
  /**
   * Converts this list to an array.
   * @param a The materialized array instance.
   * @return The converted array.
   */
  public abstract <T> T[] toArray(T[] a);
  
  public abstract int size();

  public boolean add(ElementType element);
  
  /**
   * Returns these elements under another element type. The annotation marks the conversion as
   * unchecked.
   */
  @SuppressWarnings("unchecked")
  public abstract <TNew> DynamicArray<TNew> cast();
}
