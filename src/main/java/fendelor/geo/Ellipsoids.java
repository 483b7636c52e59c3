/*
 * Holds one WGS-84 ellipsoid; it is returned only for index 0 or the name WGS84 in any case, while
 * other indexes give null and other names throw.
 */
package fendelor.geo;

public class Ellipsoids {
	private static Ellipsoid[] ellipsoids = {
		new Ellipsoid("WGS-84",6378137.0, .00669438),
		};
	public static Ellipsoid byIndex(int index) {
		 if(index<0 || index>0) return null;
		 return ellipsoids[index];
	}
	public static Ellipsoid byName(String name) {
		if(name.equalsIgnoreCase("WGS84")) return byIndex(0); 
		throw new RuntimeException("Unkown Ellipsoid "+name);
	}
}
