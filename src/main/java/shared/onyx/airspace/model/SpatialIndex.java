/*
 * Returns the index cells at one level overlapping a latitude/longitude box.
 */
package shared.onyx.airspace.model;

public interface SpatialIndex
{
	public IndexCell[] queryCells(int level, double minLat, double maxLat, double minLon, double maxLon);
}
