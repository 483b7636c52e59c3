/*
 * Static geometry helpers over latitude/longitude coordinates and integer screen points: a bearing
 * in degrees, an approximate box area, point-to-segment distance in degrees, and a square
 * proximity test.
 */
package shared.onyx.airspace;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.MathUtil;

public class GeoUtils
{
	private static Coordinate lastPoint;
	private static long lastTime;

	public static String unescapeNewlines(String s)
	{
		return s != null ? s.replace("\\n","\n") : s;
	}

	public static int bearing(int targetX, int targetY, int anchorX, int anchorY)
	{
		// The angle points from the target to the anchor.
		double d = MathUtil.atan2((double)(anchorY - targetY), (double)(anchorX - targetX));
		int angle = (int)Math.toDegrees(d);
		// Negative angles are shifted into 0..359, so -90 becomes 270.
		return angle < 0 ? 360 + angle : angle;
	}

	private static float[] buffer = new float[2];
	public static void reset()
	{
		lastPoint = null;
		buffer = null;
	}

	/***
	 * Area of the latitude/longitude box spanned by the two points, divided by 10^6.
	 */
	public static double triangleArea(Coordinate point1, Coordinate point2)
	{
		if( point1 == null || point2 == null )
		{
			// A null point contributes no area.
			return 0;
		}
		// dummy points:
		Coordinate p3 = new Coordinate(point1.getLatitude(), point2.getLongitude(),0.0F);
		Coordinate p4 = new Coordinate(point2.getLatitude(), point1.getLongitude(),0.0F);
		// edges
		double a = point1.distanceWithAltitude(p3);
		double b = point1.distanceWithAltitude(p4);

		double area = (a * b);
		return area / (1000 * 1000);
	}

	public static double pointToSegment(TrackPoint w, TrackPoint p, TrackPoint v)
	{
		// Reorders the arguments so that v-w is the segment and p is the measured point.
		return distanceToSegment((Coordinate)v,(Coordinate)w,(Coordinate)p);
	}

	// Distance from point p3 to the segment p1-p2, in degrees.
	public static double distanceToSegment(Coordinate p1, Coordinate p2, Coordinate p3)
	{
		double vx = p1.getLongitude();
		double vy = p1.getLatitude();
		double wx = p2.getLongitude();
		double wy = p2.getLatitude();

		double px = p3.getLongitude();
		double py = p3.getLatitude();

		double bx = wx - vx;
		double by = wy - vy;

		double cx = px - vx;
		double cy = py - vy;

		double proj;
		// If p3 projects before p1, the distance is the plain distance to p1; this also covers a
		// zero-length segment.
		if( !(cx * bx + cy * by <= 0) )
		{
			// c is now the vector from p3 to p2; a non-positive dot product means p3 lies past p2,
			// so the distance is measured to p2.
			cx = bx - cx;
			cy = by - cy;

			double d2 = cx * bx + cy * by;
			if( !(d2 <= 0) )
			{
				// This subtracts the squared projection length from |c|², leaving the squared
				// perpendicular distance; for p1 (0,0), p2 (2,0) and p3 (1,1), d2=2, proj=4/4=1,
				// and the distance is sqrt(2-1)=1.
				proj = (d2 * d2) / (bx * bx + by * by);
			}
			else proj = 0.0;
		}
		else proj = 0.0;

		double dst2 = (cx * cx + cy * cy) - proj;
		// Rounding can make the difference slightly negative, so it is clamped before the square
		// root.
		return Math.sqrt(dst2 < 0 ? 0.0 : dst2);
	}

	public static boolean isWithin(int x, int y, int target_x, int target_y, int distance)
	{
		// Square test with strict bounds: a point exactly distance away on either axis is outside.
		return Math.abs(x - target_x) < distance && Math.abs(y - target_y) < distance;
	}
}
