/*
 * Non-generic comparison that returns an int ordering elem1 against elem2.
 */
package shared.onyx.util;

public interface Comparer {
	public int compare(Object elem1, Object elem2);
}
