/*
 * Checked exception type with no fields or behaviour of its own.
 */
package javax.microedition.location;

public class LocationException extends Exception {
}
