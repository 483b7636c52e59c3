/*
 * Places produced by a PlaceLoader search, walked with hasNext and getNext.
 */
package fendelor.places;

public interface PlaceSet {
    boolean isValid();
    Place getCurrent();
    boolean hasNext();
    Place getNext();
}
