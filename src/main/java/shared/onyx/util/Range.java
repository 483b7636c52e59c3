/*
 * Mutable integer interval with helpers that grow or join intervals lying within 20 of each other.
 * mergeAll sorts a list by start and folds near ranges together in place.
 */
package shared.onyx.util;

public final class Range {
  
  public int start;
  public int end;

  public Range(int val) {
    this.start = val;
    this.end = val;
  }
  
  public Range(int start, int end) {
    this.start = start;
    this.end = end;
  }
  
  public boolean extend(int pos) {
    // Grows one end by at most 20: with 10-15, position 30 moves end to 30 but 40 is refused; a
    // position inside the range also returns false.
    if (pos > end && pos <= end + 20) {
      end = pos;
    } else if (pos < start && pos >= start - 20) {
      start = pos;
    } else {
      return false;
    }
    return true;
  }
  
  public String toString() {
    return "Range(" + start + "-" + end + ") diff " + (end - start); 
  }
  
  /**
   * Merges the two given ranges if they are intersecting or near. They 
   * are merged into the third range.
   */
  public static boolean merge(Range source0, Range source1, Range dest) {
    boolean doMerge;
    // Only checks that source1 starts within 20 past source0's end, so the sources must come in
    // start order; dest may be either source.
    if (source1.start <= source0.end + 20) {
      doMerge = true;
    } else {
      doMerge = false;
    }
    if (doMerge) {
      int start = Math.min(source0.start, source1.start);
      int end = Math.max(source0.end, source1.end);
      dest.start = start;
      dest.end = end;
    }
    return doMerge;
  }
  
  public static DynamicArray<Range> mergeAll(DynamicArray<Range> ranges) {
    if (ranges.size() == 0) {
      return ranges;
    }
    ranges.sort(new Comparer() {
      public int compare(Object o0, Object o1) {
        return ((Range) o0).start - ((Range) o1).start;
      }});
    int size = ranges.size();
    Range merged = ranges.get(0);
    for (int i = 1; i < size; i ++) {
      Range current = ranges.get(i);
      // Merged ranges are nulled and then removed by compact, and the first range of each run
      // absorbs the rest: 0-5, 20-30, 60-70 becomes 0-30, 60-70.
      if (merge(merged, current, merged)) {
        ranges.setAt(null, i);
      } else {
        merged = current;
      }
    }
    ranges.compact();
    return ranges;
  }
  
  
  
}
