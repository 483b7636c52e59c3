/*
 * Iterable over selected inclusive index ranges of a DynamicArray, iterated through a
 * NestedEnumerator.
 */
package shared.onyx.util;

import java.util.Iterator;

public class RangeIterable <T> implements Iterable <T>{
  public DynamicArray <T> source;
  public ObjectList <Range> ranges;
  public RangeIterable (DynamicArray <T> array, DynamicArray <Range> ranges, boolean merge) {
    this.source = array;
    {
      // Optionally merges the ranges, uses the whole array when none are given, clamps each range
      // to 0..size-1 and drops ranges entirely outside. Clamping changes the passed Range objects
      // themselves: with size 5, the range -2..3 becomes 0..3 and the range 7..9 is dropped.
      if (merge && ranges != null) {
        ranges = Range .mergeAll (ranges);
      }
      if (ranges == null || ranges.size() == 0) {
        DynamicArray <Range> all_ranges = new DynamicArray <Range> ();
        // On an empty array this range is 0..-1.
        all_ranges .add (new Range (0, array .size () - 1));
        ranges = all_ranges;
      }
      else {
        final int maxIndex = array.size() - 1;
        DynamicArray <Range> filtered = new DynamicArray <Range> (1);
        for (Range range : ranges) {
          if (range .start > maxIndex || range .end < 0) {
            // Ranges entirely outside the array are skipped.
          }
          else {
            if (range .start < 0)
              range .start = 0;
            if (range .end > maxIndex)
              range .end = maxIndex;            
            filtered .add (range);
          }
        }
        ranges = filtered;
      }
      this .ranges = ranges;
    }
  }

  public Iterator <T> iterator() {
    return new NestedEnumerator <T> (this);
  }
  
}
