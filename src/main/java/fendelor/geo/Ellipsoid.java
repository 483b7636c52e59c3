package fendelor.geo;

/**
 * Reference ellipsoid of a geodetic datum, given by its semi-major axis and the square of its
 * first eccentricity.
 */
public class Ellipsoid {
	public final String name;
	public final double semiMajorAxis;
	public final double eccentricitySquared;

	public Ellipsoid(String name, double semiMajorAxis, double eccentricitySquared) {
		this.name = name;
		this.semiMajorAxis = semiMajorAxis;
		this.eccentricitySquared = eccentricitySquared;
	}

	@Override
	public String toString() {
		return name;
	}
}
