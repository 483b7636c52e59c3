/*
 * Throws IllegalArgumentException unless a float lies in an inclusive range; NaN slips past the
 * comparisons and is caught separately.
 */
package javax.microedition.location;

class RangeChecks {

    static void checkRange(float value, float minimum, float maximum, String message) {
        if ((value < minimum) || (value > maximum)) {
            throw new IllegalArgumentException(message + value);
        }
        if (Float.isNaN(value)) {
            throw new IllegalArgumentException(message + "NaN");
        }
    }
}
