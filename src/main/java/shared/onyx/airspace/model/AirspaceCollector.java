/*
 * Finds the airspace volumes whose polygon contains a coordinate. It queries the spatial index for
 * the cells covering that single point at the low end of defaultOptions' range, keeps the volumes
 * whose polygon accepts the point, and sorts them by floor.
 */
package shared.onyx.airspace.model;

import shared.onyx.geo.Coordinate;
import shared.onyx.geometry.Point;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;

public class AirspaceCollector
{
	/**
	 * Dedupe is enabled and only level 3 is built, which matches the level collectAirspaces
	 * queries.
	 */
	public static HashedSpatialIndex.RangeOptions defaultOptions = new HashedSpatialIndex.RangeOptions(true,new HashedSpatialIndex.IntRange(3,3));

	private SpatialIndex index;

	public AirspaceCollector(SpatialIndex index)
	{
		this.index = index;
	}

	public void collectAirspaces(Coordinate coordinate, DynamicArray<AirspaceVolume> airspaces)
	{
		final int level = defaultOptions.getRange().getLow();

		// The output list is cleared first, so a query with no cells leaves it empty rather than
		// stale.
		airspaces.clear();

		double latitude = coordinate.getLatitude();
		double longitude = coordinate.getLongitude();

		IndexCell[] result = index.queryCells(level,latitude,latitude,longitude,longitude);
		if( result != null )
		{
			// Polygon points use x for longitude and y for latitude.
			Point test = new Point(coordinate.getLongitude(),coordinate.getLatitude());
			for( IndexCell cell0 : result)
			{
				// The result array is sized for every possible tile and filled from the front, so
				// unused slots are null.
				if( cell0 != null )
				{
					for (AirspaceFeature feature : cell0.items)
					{
						if (feature instanceof AirspaceVolume)
						{
							AirspaceVolume volume = (AirspaceVolume) feature;
							if (volume.accepts(test)) airspaces.add(volume);
						}
					}
				}
			}

			// lowest floor first
			airspaces.sort(new Comparer()
			{
				@Override
				public int compare(Object e1, Object e2)
				{
					AirspaceVolume a1 = (AirspaceVolume)e1;
					AirspaceVolume a2 = (AirspaceVolume)e2;
					// Sorts by ascending floor in feet.
					return a1.getMinFeet() - a2.getMinFeet();
				}
			});
		}
	}
}
