/*
 * Declares an interface with no members.
 */
package shared.onyx.marker;

public interface ElevationMarker {
}
