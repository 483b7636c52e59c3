/*
 * Bundles a coordinate with scale and altitude, both -1 until set, plus visibility flags; of
 * returns null for a null coordinate.
 */
package app.map3;

import shared.onyx.geo.Coordinate;

public class LocationHolder {
	public Coordinate point;
	public float scale = -1f;
	public double altitude = -1.0d;
	public boolean visible, selected;

	public static LocationHolder of(Coordinate aPoint) {
		if (aPoint != null) {
			LocationHolder result = new LocationHolder();
			result.point = aPoint;
			return result;
		}
		return null;
	}
}
