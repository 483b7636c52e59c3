/*
 * Callback receiving a marker, a cell's x, y, size and a draw flag.
 */
package shared.onyx.airspace.model;

import shared.onyx.marker.ElevationMarker;

public interface IndexListener
{
	public void onCell(ElevationMarker marker, int x, int y, int size, boolean draw);
}
