/*
 * A growable list whose element array and count live in an ArgBuffer: memberCount counts the live
 * elements and elements is the backing array. Appends and inserts grow the buffer through
 * ensureCapacity, either by doubling or by a fixed resizeLength, and removals shift later elements
 * left. sort, trimToSize, clear and growth each replace the backing array, so an array obtained
 * from getBackingArray stays current only until one of them runs.
 */
package shared.onyx.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Enumeration;
import java.util.Iterator;
import shared.onyx.filter.Filter;

/**
 * Growable array of objects kept in an ArgBuffer.
 * cast() returns a view of the same storage under another element type.
 */
public class DynamicArray<ElementType> implements Collection<ElementType>, ObjectList<ElementType> {
  /**
   * Each DynamicArray built through a public constructor gets its own buffer; only cast shares
   * one.
   */
  private ArgBuffer <ElementType> storage = new ArgBuffer <ElementType> ();

  /**
   * A resizeLength of zero or below makes capacity double on growth, and a positive value adds
   * that many slots instead. A capacity of 0 is allowed and grows to exactly the needed size on
   * the first append.
   */
  @SuppressWarnings("unchecked")
  public DynamicArray(int initialCapacity, int resizeLength) {
    if (initialCapacity < 0)
      throw new IllegalArgumentException("Illegal Capacity: " + initialCapacity);

    // The storage is an Object[] cast to ElementType[], so the runtime type of the array is
    // Object[] whatever the element type.
    this.storage .elements = (ElementType [])new Object [initialCapacity];
    this.storage .resizeLength = resizeLength;    
  }

  private DynamicArray(ArgBuffer <ElementType> array) {
    this.storage = array;
  }
  @Override
  public <TNew> DynamicArray <TNew> cast () {
    // The double cast through Object is unchecked and the elements are not converted, so reading
    // them as TNew can throw ClassCastException where they are used.
    return new DynamicArray <TNew> ((ArgBuffer <TNew>) (Object) storage);
  }

  public DynamicArray(int initialCapacity) {
    this(initialCapacity, 0);
  }

  public DynamicArray() {
    this(64); // Normal starting size.
  }
  
  /**
   * Creates dynamic array from any iterable
   */
  public DynamicArray (Iterable <ElementType> initial) {
    // Starts at capacity 64 and appends each item in iteration order.
    this (64); // Normal starting size.
    for (ElementType item: initial)
      this.add (item);
  }
  
  public DynamicArray(ElementType[] input) {
    // Capacity equals the input length, or 64 when the input is null or empty. References are
    // copied into new storage, so later writes to slots of the input array do not show here.
    this (input != null ? input .length > 0 ? input.length : 64 : 64, 0);
    if (input != null) {
      storage .memberCount = input .length;
      for (int lcv = 0; lcv < input .length; lcv ++) {
        storage.elements [lcv] = input [lcv];
      }
    }
  }
  
  
  @Override
  public Iterator <ElementType> iterator() {
    // Iteration goes through a ListEnumerator over this array.
    return new ListEnumerator <ElementType> (this);
  }

  public void copyTo (Object [] array)
  {
    // Copies the first size elements, from the last down to the first, into the same positions of
    // the target, which must hold at least size slots.
    for (int lcv = storage .memberCount; lcv -- > 0;) {
      array [lcv] = storage .elements [lcv];
    }
  }
  
  public void sortIgnoreCase() {
    this.sort(new Comparer() {
      @Override
      public int compare(Object a , Object b) {
        String sa = a .toString() .toLowerCase ();
        String sb = b .toString() .toLowerCase ();
        return sa .compareTo (sb);
      }
    });
  }
  /**
   * trimToSize first shrinks the backing array to exactly size slots, so the merge sort sees no
   * unused null tail; the sorted copy then replaces the backing array.
   */
  public void sort(Comparer diff) {
    this.trimToSize();
    
    ElementType [] sorted = (ElementType[])new Object [this.storage .elements.length];

    MathUtil.mergeSort (this.storage .elements, sorted, 0, diff);
    
    this.storage .elements = sorted; 
  }


  public void trimToSize() {
    int oldCapacity = this.storage .elements.length;
    if (this.storage .memberCount < oldCapacity) {
      ElementType [] oldData = this.storage .elements;
      this.storage .elements = (ElementType [])new Object [this.storage .memberCount];
      System.arraycopy(oldData, 0, this.storage .elements, 0, this.storage .memberCount);
    }
  }

  private void ensureCapacity(int minCapacity) {
    int      oldCapacity = this.storage .elements.length;
    Object [] oldData = this.storage .elements;
    
    // With capacity 64, a resizeLength of 0 grows it to 128 and a resizeLength of 10 grows it to
    // 74; if the result is still below minCapacity, minCapacity is used directly.
    int  newCapacity = this.storage .resizeLength <= 0 ? oldCapacity * 2 : oldCapacity + this.storage .resizeLength;
    if (newCapacity < minCapacity)
      newCapacity = minCapacity;
      
    this.storage .elements = (ElementType [])new Object [newCapacity];
    System.arraycopy(oldData, 0, this.storage .elements, 0, this.storage .memberCount);
  }

  @Override
  public final int size() {
    return this.storage .memberCount;
  }

  @Override
  public boolean isEmpty() {
    return this.storage .memberCount == 0;
  }

  @Override
  public boolean contains(Object elem) {
    // Searches from the start; indexOfFrom decides how null and equality are handled.
    return indexOfFrom(elem, 0) >= 0;
  }

  /**
   * Compares by reference only, so an equal but distinct object is not found.
   */
  public boolean containsIdentical(Object elem) {
    for (ElementType member : this) {
      if (member == elem) {
        return true;
      }
    }

    return false;
  }

  public int indexOf(Object elem) {
    return indexOfFrom(elem, 0);
  }

  /**
   * A null elem matches only null slots. Otherwise a slot matches when elem.equals(slot) or
   * slot.equals(elem), so equality is tested in both directions. A location at or past size finds
   * nothing.
   */
  public int indexOfFrom (Object elem, int location) {
    if (elem == null) {
      for (int i = location; i < this.storage .memberCount; i++) {
        if (this.storage .elements[i] == null) {
          return i;
        }
      }
    } else {
      for (int i = location; i < this.storage .memberCount; i++) {
        if (elem.equals(this.storage .elements[i])) {
          return i;
        }
        if (this.storage .elements [i] != null && this.storage .elements [i].equals (elem)) {
          return i;
        }
      }
    }
    return -1;
  }

  public int lastIndexOf(Object elem) {
    // On an empty array the start is -1, so the loop is skipped and -1 is returned.
    return lastIndexOfFrom(elem, this.storage .memberCount - 1);
  }

  /**
   * Searches backwards from location down to 0; unlike indexOfFrom, it tests only
   * elem.equals(slot).
   */
  public int lastIndexOfFrom(Object elem, int location) {
    if (location >= this.storage .memberCount)
      throw new IndexOutOfBoundsException(location + " >= " + this.storage .memberCount);

    if (elem == null) {
      for (int i = location; i >= 0; i--) {
        if (this.storage .elements[i] == null) {
          return i;
        }
      }
    } else {
      for (int i = location; i >= 0; i--) {
        if (elem.equals(this.storage .elements[i])) {
          return i;
        }
      }
    }
    return -1;
  }

  @Override
  public final ElementType get(int index) {
    return this.storage .elements[index];
  }

  public final ElementType elementAt(int index) {
    return get(index);
  }

  public final ElementType itemAt(int index) {
    return get(index);
  }

  public ElementType first() {
    return this.storage .memberCount == 0 ? null
            : this.storage .elements[0];
  }

  public ElementType last() {
    return this.storage .memberCount == 0 ? null
            : this.storage .elements[this.storage .memberCount - 1];
  }

  /**
   * Rejects indexes at or past size; a negative index fails in the array access itself.
   */
  public void setAt(ElementType newValue, int index) {
    if (index >= this.storage .memberCount)
      throw new ArrayIndexOutOfBoundsException(index + " >= " + this.storage .memberCount);

    this.storage .elements[index] = newValue;
  }

  /**
   * Shifts the moveBy later elements one place left and nulls the freed last slot; removing index
   * 1 of 4 elements moves 2 elements.
   */
  public void removeAt(int index) {
    if (index >= this.storage .memberCount)
      throw new ArrayIndexOutOfBoundsException(index + " >= " + this.storage .memberCount);
    if (index < 0)
      throw new ArrayIndexOutOfBoundsException(index);

    int moveBy = this.storage .memberCount - index - 1;
    if (moveBy > 0)
      System.arraycopy(this.storage .elements, index + 1, this.storage .elements, index, moveBy);

    this.storage .memberCount--;

    this.storage .elements[this.storage .memberCount] = null;
  }

  /**
   * With size 10, from 2 and length 3, end is 5: slots 2 to 4 are nulled, then elements 5 to 9
   * move to 2 to 6 and size becomes 7.
   */
  public void removeRange(int from, int length) {
    if (from < 0)
      throw new ArrayIndexOutOfBoundsException(from);

    int end = from + length;
    if (end > this.storage .memberCount)
      throw new ArrayIndexOutOfBoundsException(end + " >= " + this.storage .memberCount);

    for (int i = 0; i < length; i++)
      this.storage .elements [from + i ] = null;

    if (end == this.storage .memberCount)
      this.storage .memberCount -= length;
    else {
      System.arraycopy(this.storage .elements, end, this.storage .elements, from, this.storage .memberCount - from - length);
      this.storage .memberCount -= length;
    }
  }

  /**
   * Does nothing on an empty array.
   */
  public void removeLast() {
    int lastIndex = this.storage .memberCount - 1;
    if (lastIndex >= 0) {
      this.storage .elements[lastIndex] = null;
      this.storage .memberCount--;
    }
  }

  /**
   * intoIndex may equal size, which appends. After any growth, the tail from intoIndex moves right
   * by one; inserting at 1 into 3 elements moves 2 of them.
   */
  public final void insert (ElementType element, int intoIndex) {
    int newCount = this.storage .memberCount + 1;
    if (intoIndex >= newCount)
      throw new ArrayIndexOutOfBoundsException(intoIndex + " > " + this.storage .memberCount);

    if (newCount > this.storage .elements.length)
      ensureCapacity(newCount);

    System.arraycopy (this.storage .elements, intoIndex, this.storage .elements, intoIndex + 1,
                this.storage .memberCount - intoIndex);
    this.storage .elements[intoIndex] = element;
    this.storage .memberCount++;
  }

  /**
   * Grows only when the next element would not fit, so with the default doubling a copy happens
   * only each time the capacity is reached.
   */
  public final void append (ElementType element) {
    int newCount = this.storage .memberCount + 1;
    if (newCount > this.storage .elements.length)
      ensureCapacity(newCount);

    this.storage .elements[this.storage .memberCount++] = element;
  }

  /**
   * Removes only the first match, found with the two-way equality of indexOf.
   */
  public boolean removeValue(Object o) {
    int pos = indexOf(o);
    if (pos >= 0) {
      removeAt(pos);
      return true;
    }
    return false;
  }

  /**
   * Returns the stored element rather than the argument; the two differ when they are only equal,
   * not identical.
   */
  public Object extract(Object obj) {
    int index = indexOf(obj);
    if (index >= 0) {
      Object extracted = this.storage .elements[index];
      removeAt(index);
      return extracted;
    }
    return null;
  }

  // Large arrays get fresh storage, small ones are only emptied.
  public void reset() {
    if (this.storage .memberCount > 1000)
      clear();
    else
      this.storage .memberCount = 0;
  }

  /**
   * Replaces the backing array with a new 64-slot array, so arrays obtained earlier from
   * getBackingArray no longer reflect this list.
   */
  @Override
  public void clear() {
    this.storage .elements = (ElementType [])new Object [64];
    this.storage .memberCount = 0;
  }

  public Object[] getBackingArray() {
    return this.storage .elements;
  }

  public Enumeration <ElementType> elements() {
    return new ListEnumerator <ElementType> (this);
  }

  /**
   * Swaps pairs from both ends towards the middle; with an odd size the centre element stays in
   * place.
   */
  public void reverse() {
    int a = 0;
    int b = this.storage .memberCount - 1;
    while (a < b && a < this.storage .memberCount) {
      ElementType one = this.storage .elements[a];
      ElementType two = this.storage .elements[b];

      this.storage .elements[a] = two;
      this.storage .elements[b] = one;
      a++;
      b--;
    }
  }


  /**
   * Copies the whole backing array, capacity included, into new storage; the elements themselves
   * are shared, not copied. The null-array constructor only sets up a 64-slot buffer, which is
   * then replaced.
   */
  @Override
  public Object clone() {
    DynamicArray <ElementType> copy = new DynamicArray <ElementType> ((ElementType [])null);
    copy.storage .elements = (ElementType [])new Object [this.storage .elements.length];
    copy.storage .memberCount = this.storage .memberCount;
    System.arraycopy(this.storage .elements, 0, copy.storage .elements, 0,
            this.storage .elements.length);
    return copy;
  }


  /**
   * Reads the input's backing array up to its size taken beforehand, so appending an array to
   * itself adds each original element once.
   */
  public void appendAll(DynamicArray <ElementType> input) {
    Object[] input_array = input.getBackingArray();
    int input_size = input.size();
    for (int lcv = 0; lcv < input_size; lcv ++)
      this.append ((ElementType) input_array [lcv]);
  }

  /**
   * Follows the Collection.toArray contract: a buffer that is too small is replaced by a new one
   * of the same component type, and a larger one gets null right after the last element.
   */
  @Override
  public <T> T[] toArray(T[] _buffer) {
    int size = this.size ();
    if (_buffer .length < size)
      _buffer = (T[]) Array.newInstance (_buffer .getClass () .getComponentType (), size);
    for (int i = 0; i < size; i ++) {
      _buffer [i] = (T)this.get (i);
    }
    if (_buffer .length > size)
      _buffer [size] = null;
    return _buffer;
  }

  
  public DynamicArray <ElementType> filter (Filter <ElementType> cb) {
    DynamicArray <ElementType> result = new DynamicArray <ElementType> ();
    int size = this.size ();
    for (int i = 0; i < size; i ++) {
      ElementType item = this.get(i); 
      if (cb.accept (item)) {
        result.append (item);
      }
    }
    return result;    
  }
  
  @Override
  public Object[] toArray() {
    return toArray (new Object [this.size()]);
  }

  @Override
  public boolean add(ElementType e) {
    append (e);
    return true;
  }

  @Override
  public boolean remove(Object o) {
    return this.removeValue(o);
  }

  @Override
  public boolean containsAll(Collection<?> c) {
    for (Object memb : c)
      if (this.contains(memb) == false)
        return false;
    
    return true;
  }

  @Override
  public boolean addAll(Collection<? extends ElementType> c) {
    for (ElementType e : c) {
      this.add (e);
    }
    
    return true;
  }

  public <T> boolean appendCollection(Collection <? extends T> c) {
    for (T e : c) {
      this.add ((ElementType) e);
    }
    
    return true;
  }

  @Override
  public boolean removeAll(Collection<?> c) {
    // Removes every occurrence of each entry of c; true when the array changed.
    boolean changed = false;
    for (Object o : c) {
      while (this.remove (o)) {
        changed = true;
      }
    }
    return changed;
  }

  @Override
  public boolean retainAll(Collection<?> c) {
    throw new RuntimeException ("Not implemented!");
  }

  /**
   * Moves the non-null elements left in order and lowers size by the number removed; [a, null, b]
   * becomes [a, b] and the call returns 1.
   */
  public int compact () {
    final int sz = size ();
    ElementType [] elements = this.storage .elements;
    int removed = 0;
    for (int i = 0; i < sz; i ++) {
      ElementType obj = elements [i];
      if (obj == null) {
        removed ++;
      } else {
        elements [i - removed] = obj; 
      }
    }
    this.storage .memberCount -= removed;
    return removed;
  }
  
  /**
   * Wraps one inclusive range in a RangeIterable without merging; RangeIterable clamps the range
   * to the array bounds, or drops it when it lies entirely outside.
   */
  public Iterable <ElementType> iterateRanges (int startInclusive, int endInclusive) {
    DynamicArray <Range> ranges = new DynamicArray <Range> (1);
    ranges .add (new Range (startInclusive, endInclusive));
    return new RangeIterable <ElementType> (this, ranges, false);
  }
  /**
   * Copies the elements of the clamped range into a new array.
   */
  public DynamicArray <ElementType> copyRange (int startInclusive, int endInclusive) {
    return new DynamicArray <ElementType> (iterateRanges (startInclusive, endInclusive));
  }
}
