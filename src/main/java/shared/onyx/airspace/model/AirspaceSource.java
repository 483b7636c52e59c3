/*
 * Exposes an AirspaceShape region and a draw call taking a marker and two integers.
 */
package shared.onyx.airspace.model;

import shared.onyx.marker.ElevationMarker;
import shared.onyx.airspace.AirspaceShape;

public interface AirspaceSource
{
	public AirspaceShape getRegion();

	public void draw(ElevationMarker display, int mergeAt, int level);
}
