/*
 * Polygon airspace with a class, a name and lower/upper limit texts. Setting a limit text also
 * parses it into feet, and setting the polygon copies its vertices into waypoints that the spatial
 * index tiles. Point tests go to the polygon. equals, hashCode and toString all use describe(),
 * which combines class, name and both limit texts, so two volumes with different geometry but the
 * same texts are equal.
 */
package shared.onyx.airspace.model;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.Waypoint;
import shared.onyx.geometry.Point;
import shared.onyx.geometry.Polygon;
import shared.onyx.util.DynamicArray;

public class AirspaceVolume extends AirspaceArea
{
	private String lowerText;
	private String upperText;

	private String airspaceClass;
	private String airspaceName;
	private int minFeet;
	private int maxFeet;
	private Polygon source;

	public void setSource(Polygon source)
	{
		this.source = source;

		DynamicArray<Waypoint> extracted = new DynamicArray<Waypoint>();

		for (Point point : source.getVertices())
		{
			// Coordinate takes latitude first, so the polygon's y goes in as latitude and its x as
			// longitude.
			Coordinate coordinate = new Coordinate(point.y,point.x,0.0F);
			extracted.add(new Waypoint(coordinate));
		}

		// Replaces the inherited points, which the index and AirspaceFeature use.
		this.points = extracted.toArray(new Waypoint[extracted.size()]);
	}

	public boolean accepts(Point point)
	{
		return source.contains(point);
	}

	public void setLowerText(String text)
	{
		minFeet = parseHeight(text);
		lowerText = text;
	}

	public void setUpperText(String text)
	{
		upperText = text;
		maxFeet = parseHeight(text);
	}

	public void setAirspaceClass(String type0)
	{
		airspaceClass = type0;
	}

	public void setAirspaceName(String name)
	{
		this.airspaceName = name;
	}

	public int getMinFeet()
	{
		return minFeet;
	}

	static int parseHeight(String value)
	{
		// An "FL" prefix skips three characters, so "FL 95" becomes 95*100=9500 and then 2850;
		// strings shorter than two characters throw.
		if( value.charAt(0) == 'F' && value.charAt(1) == 'L' )
		{
			return feetFromLevel(Integer.valueOf(value.substring(3)) * 100);
		}
		else if( value.equalsIgnoreCase("msl") )
		{
			return 0;
		}
		else if( value.endsWith("msl") )
		{
			// The suffix checks are case-sensitive; for example, "5000 msl" becomes 5000 and then
			// 1500, and an unparsable number gives 0.
			String raw = value.substring(0,value.length() - 3).trim();
			if( raw.endsWith("fl")) raw = raw.substring(0,raw.length()-2);
			try
			{
				return feetFromLevel(Integer.valueOf(raw));
			}
			catch(Exception e)
			{
				return 0;
			}
		}
		else if( value.endsWith("agl") )
		{
			return 0;
		}
		else if( value.equals("UNLTD") )
		{
			// An unlimited ceiling is given a large sentinel, so containsAltitude accepts any
			// realistic altitude.
			return 1000000;
		}
		else throw new RuntimeException("Unknown Height '" + value+"'");
	}

	public String describe()
	{
		return this.airspaceClass+" "+this.airspaceName+" "+this.lowerText+"/"+this.upperText;
	}

	@Override
	public int hashCode()
	{
		return describe().hashCode();
	}

	@Override
	public boolean equals(Object obj)
	{
		return ( obj instanceof AirspaceVolume) ? describe().equals(((AirspaceVolume)obj).describe()) : false;
	}

	// Scales by 0.3 (integer arithmetic).
	static int feetFromLevel(int level)
	{
		// Integer division truncates; for example, 9500*3/10 gives 2850 and 5*3/10 gives 1.
		return level * 3 / 10;
	}

	@Override
	public String toString()
	{
		return describe();
	}

	public boolean containsAltitude(float feat)
	{
		// Both limits are inclusive; maxFeet stays 0 until setUpperText is called.
		return (minFeet <= feat) && (feat <= maxFeet);
	}
}
