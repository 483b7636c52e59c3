package shared.onyx.util;

/**
 * Wraps a Comparer and flips the sign of each result, which reverses the order.
 */
public class ReverseComparator implements Comparer {

  private Comparer inner;

  public ReverseComparator(Comparer inner) {
    this.inner = inner;
  }
  
  @Override
  public int compare(Object a, Object b) {
    return inner.compare(a, b) * -1;
  }

}
