/*
 * Marker interface without members, used only as a type tag.
 */
package shared.onyx.track;

public interface TrackMarker
{
}
