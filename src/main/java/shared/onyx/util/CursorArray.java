package shared.onyx.util;

/**
 * A DynamicArray that carries a cursor; clear() only resets the cursor to zero.
 */

public class CursorArray<T> extends DynamicArray<T> {
  private int cursor;

  @Override
  public void clear() {
    // Elements and capacity are kept. Only the cursor goes back to zero.
    cursor = 0;
  }

  public final void setCursor(int length) {
    cursor = length;
  }

  public final int getCursor() {
    return this.cursor;
  }

  public T getCyclic(int start, int offset) {
    // The index wraps: size 5, start 3, offset 4 gives index 2. An empty array throws
    // ArithmeticException.
    return elementAt((start + offset) % size());
  }


}
