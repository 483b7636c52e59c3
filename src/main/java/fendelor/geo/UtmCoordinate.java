package fendelor.geo;

/**
 * A position in the UTM grid: northing and easting in metres, the zone number (1 to 60) and the
 * latitude band letter.
 */
public class UtmCoordinate {
	public float northing;
	public float easting;
	public int zone;
	public char band;

	public UtmCoordinate(float northing, float easting, int zone, char band) {
		this.northing = northing;
		this.easting = easting;
		this.zone = zone;
		this.band = band;
	}

	@Override
	public String toString() {
		return zone + "" + band + " E " + (int) easting + " N " + (int) northing;
	}
}
