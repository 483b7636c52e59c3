/*
 * Static helpers that build, filter, join, compare, group and fold DynamicArray and ObjectList
 * contents, plus small lookups over int and String arrays. Grouping and folding work together:
 * groupAndTransform buckets the elements with groupBy and then folds each bucket with reduce. The
 * builders return a new DynamicArray and do not modify their input. The exception is reduce, which
 * hands elements to the callback, and the callback may change them.
 */
package shared.onyx.util;

import java.util.Collection;
import java.util.HashMap;
import java.util.StringTokenizer;
import shared.onyx.filter.Filter;

public class CollectionUtils {
    /**
     * Copies references in array order; a null input array throws NullPointerException as soon as
     * the loop starts.
     */
    public static <ElementType> DynamicArray<ElementType> fromArray(ElementType[] input) {
        DynamicArray<ElementType> new_array = new DynamicArray<>();
        for (ElementType i : input) {
            new_array.append(i);
        }
        return new_array;
    }

    /**
     * Keeps the elements the filter accepts, in their original order, in a new array.
     */
    public static <ElementType> DynamicArray<ElementType> filter(DynamicArray<ElementType> input,
            Filter<ElementType> filterer) {
        DynamicArray<ElementType> new_array = new DynamicArray<>();
        for(ElementType i : input) {
            if(filterer.accept(i))
                new_array.append(i);
        }
        return new_array;
    }

    /**
     * Splits on the single delimiter character with StringTokenizer, which yields no empty tokens,
     * so "1,,2" with ',' gives two tokens. Each token is passed to Converters.convert with the
     * given type, and anything that call throws propagates.
     */
    public static <ElementType> DynamicArray<ElementType> splitAndParse(String from, char delim, Class type) throws Exception {
        DynamicArray<ElementType> newArray = new DynamicArray<>();
        StringTokenizer st = new StringTokenizer(from, "" + delim);
        while (st.hasMoreTokens()) {
            newArray.append(Converters.<ElementType>convert(st.nextToken(), type));
        }
        return newArray;
    }

    public static <ElementType> String joinIterable(Iterable<ElementType> list, String del) {
        StringBuilder builder = new StringBuilder();
        for (ElementType element : list) {
            // The delimiter is added only once the builder already holds text, so a leading
            // element whose toString is empty adds no delimiter: joining "" and "b" with "," gives
            // "b".
            if (builder.length() > 0){
                builder.append(del);
            }
            builder.append(element.toString());
        }
        return builder.toString();
    }

    /**
     * Same joining rule as joinIterable, applied to a plain array.
     */
    public static <ElementType> String joinArray(ElementType[] list, String del) {
        StringBuilder builder = new StringBuilder();
        for (ElementType element : list) {
            if (builder.length() > 0)
                builder.append(del);
            builder.append(element.toString());
        }
        return builder.toString();
    }

    /**
     * Arrays are equal when both are null, or when they have the same length and each pair of
     * elements is either both null or equal by equals called on the element of A; order matters.
     */
    public static <ElementType> boolean arraysEqual(ElementType[] A, ElementType[] B) {
        if (A == null && B == null) {
            return true;
        } else if (A == null || B == null) {
            return false;
        } else {
            int length = A.length;
            if (B.length != length) {
                return false;
            }
            for (int lcv = 0; lcv < length; lcv++) {
                ElementType a = A[lcv];
                ElementType b = B[lcv];
                if (a == null) {
                    if (b != null) {
                        return false;
                    }
                } else if (!a.equals(b)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Same element-by-element rule as arraysEqual, read through the size and get of ObjectList.
     */
    public static <ElementType> boolean collectionsEqual(ObjectList<ElementType> A, ObjectList<ElementType> B) {
        if (A == null && B == null) {
            return true;
        } else if (A == null || B == null) {
            return false;
        } else {
            int length = A.size();
            if (B.size() != length) {
                return false;
            }
            for (int lcv = 0; lcv < length; lcv++) {
                ElementType a = A.get(lcv);
                ElementType b = B.get(lcv);
                if (a == null) {
                    if (b != null) {
                        return false;
                    }
                } else if (!a.equals(b)) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Elements whose keys are equal under HashMap rules go into one Group, in input order. The
     * groups come out in HashMap iteration order, not in the order their keys first appeared.
     */
    public static <ElementType, GroupKeyType> ObjectList<Group<ElementType, GroupKeyType>> groupBy(ObjectList<ElementType> input, Transformer<ElementType, GroupKeyType> key_out) {
        HashMap<GroupKeyType, Group<ElementType, GroupKeyType>> map = new HashMap<>();
        for (ElementType ele : input) {
            GroupKeyType key = key_out .apply(ele);
            Group<ElementType, GroupKeyType> group = map.get(key);
            // The first element with a new key creates and registers its Group, so each key gets
            // exactly one group.
            if (group == null) {
                group = new Group<>(key);
                map.put(key, group);
            }
            DynamicArray<ElementType> item_array = group.items;
            item_array.append(ele);
        }
        DynamicArray<Group<ElementType, GroupKeyType>> groups = new DynamicArray<>();
          for (Group<ElementType, GroupKeyType> group : map.values ()) {
            groups.append(group);
        }
        return groups;
    }

    /**
     * Produces one result per group: each bucket from groupBy is folded by reduce, so the output
     * order follows the group order of groupBy.
     */
    public static <ElementType, GroupKeyType> ObjectList<ElementType> groupAndTransform(ObjectList<ElementType> input, Transformer<ElementType, GroupKeyType> key_out, PairCallback<ElementType, ElementType> reduce) {
        ObjectList<Group<ElementType, GroupKeyType>> groups = groupBy(input, key_out);
        DynamicArray<ElementType> to = new DynamicArray<>();
        for (Group<ElementType, GroupKeyType> group : groups) {
            ElementType result = reduce(group.items, reduce);
            to.append(result);
        }
        return to;
    }

    /**
     * Returns null for an empty list and otherwise the first element. The callback receives that
     * first element together with each later element in turn, and its outcome is not stored, so
     * any combining must change the first element in place. For [a, b, c] the calls are accept(a,
     * b) then accept(a, c), and a is returned.
     */
    public static <ElementType> ElementType reduce(ObjectList<ElementType> input, PairCallback<ElementType, ElementType> reduce) {
        ElementType result = null;
        if (input.size() > 0) {
            result = input.get(0);
            for (int i = 1; i < input.size(); i++) {
                reduce.accept(result, input.get(i));
            }
        }
        return result;
    }

    /**
     * True when every value of that_array occurs somewhere in this_array; repeated values are not
     * counted, and an empty that_array gives true.
     */
    public static boolean containsAllInts(int[] this_array, int[] that_array) {
      for (int _int : that_array) {
        if (containsInt (this_array, _int) == false)
          return false;
      }
      return true;
    }
    public static boolean containsInt(int[] array, int value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) {
                return true;
            }
        }
        return false;
    }
    /**
     * Null entries and a null value never match, so searching for null always gives false.
     */
    public static boolean containsString(String[] array, String value) {
        for (int i = 0; i < array.length; i++) {
            if (array[i] != null && value != null && array[i].equals(value)) {
                return true;
            }
        }
        return false;
    }
    /**
     * Unboxes element by element; the result length equals size, not the capacity of the backing
     * array.
     */
    public static long[] toLongArray(DynamicArray <Long> from) {
        long[] to = new long[from .size()];
        for (int i = 0; i < to.length; i++) {
            to[i] = from .get(i) .longValue();
        }
        return to;
    }
    public static int[] toIntArray(DynamicArray <Integer> from) {
        int[] to = new int[from .size()];
        for (int i = 0; i < to.length; i++) {
            to[i] = from .get(i) .intValue();
        }
        return to;
    }
    /**
     * Linear search with equals on each entry; returns -1 when the value is absent.
     */
    public static int indexOfString(String[] from, String value) {
        for (int i = 0; i < from.length; i++) {
            if (from[i].equals(value)) {
                return i;
            }
        }
        return -1;
    }
    /**
     * Orders the array by NamedValue name using NameComparator; DynamicArray.sort also trims the
     * capacity down to the size.
     */
    public static <TObject> void sortByKey (DynamicArray<NamedValue<TObject>> array) {
        array .sort (new NameComparator<TObject>());
    }

    /**
     * Values come out in the iteration order of the collection, and duplicates are kept.
     */
    public static <TObject> DynamicArray<TObject> collectValues (Collection<NamedValue<TObject>> items) {
        DynamicArray<TObject> valueArray = new DynamicArray <TObject> ();
        for (NamedValue <TObject> item: items) {
            valueArray .add (item .getValue ());
        }
        return valueArray;
    }

    /**
     * Raw Comparer that casts both arguments to NamedValue and compares their names with
     * compareTo, so any other argument type fails with ClassCastException.
     */
    static class NameComparator<TObject> implements Comparer {
        public int compare(Object obj, Object obj2) {
            NamedValue<TObject> namedValue = (NamedValue<TObject>)obj;
            NamedValue<TObject> namedValue2 = (NamedValue<TObject>)obj2;
            return namedValue.getName().compareTo(namedValue2.getName());
        }
    };
}
