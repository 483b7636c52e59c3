/*
 * Receives timed coordinates one at a time and reports how many it holds.
 */
package shared.onyx.track;

import shared.onyx.geo.Coordinate;

public interface TrackSource
{
public int count();
	public void addPoint(long time,Coordinate coord);


}
