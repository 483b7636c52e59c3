/*
 * Predicate over values of type T, reporting whether each value passes.
 */
package shared.onyx.filter;

public interface Filter<T> {

	public boolean accept(T value);
}
