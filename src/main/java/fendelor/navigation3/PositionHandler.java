/*
 * Receives positions to add to a route and reports whether it accepts them.
 */
package fendelor.navigation3;

import shared.onyx.geo.Coordinate;

public interface PositionHandler
{
	public void recordPoint(Coordinate aPosition);
	public boolean isActive();
}
