/*
 * Base class for indexed airspace features, holding the owner, names and vertex array. Equality
 * requires the same concrete class and equal vertex positions in the same order, and the hash
 * mixes the class name with the vertex count, so equal features hash alike.
 */
package shared.onyx.airspace.model;

import shared.onyx.geo.Waypoint;

public abstract class AirspaceFeature
{
	public AirspaceSource owner;
	public String name;
	public String type;
	public String label;
	public Waypoint[] points;

	public Waypoint[] getPoints()
	{
		return points;
	}

	@Override
	public String toString()
	{
		return getClass().getName() + ": " + name;
	}

	@Override
	public int hashCode()
	{
		// Throws if points is null.
		return getClass().getName().hashCode() ^ points.length;
	}

	@Override
	public boolean equals(Object b)
	{
		if( getClass() != b.getClass()) return false;

		AirspaceFeature feature = (AirspaceFeature) b;

		if( points.length != feature.points.length ) return false;

		for(int i=0;i < points.length;i++)
		{
			Waypoint p1 = points[i];
			Waypoint p2 = feature.points[i];
			if( !p1.position.equals(p2.position) ) return false;
		}

		return true;
	}
}
