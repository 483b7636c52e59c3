/*
 * Declares an empty class with no fields or methods.
 */
package fendelor.tour.search;

public class TourPlaceholder {
}
