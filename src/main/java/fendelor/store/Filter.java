/*
 * Single-method predicate that accepts or rejects objects of type T.
 */
package fendelor.store;

public interface Filter<T> {
    public boolean accept(T obj);
}
