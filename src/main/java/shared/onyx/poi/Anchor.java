/*
 * Wraps one geographic Coordinate as the anchor point of a point of interest; the three getters
 * return that same object, and the no-argument constructor leaves it null.
 */
package shared.onyx.poi;

import shared.onyx.geo.Coordinate;

public class Anchor extends Model {

	public Anchor() {
		point = null;
	}

	public Anchor(Coordinate point) {
		this.point = point;
	}

	public Anchor(double latitude, double longitude, float altitude) {
		point = new Coordinate(latitude, longitude, altitude);
	}

	public Coordinate getPoint() { return point; }
	public Coordinate getPosition() { return point; }
	public Coordinate getCoordinate() { return point; }

	public int x;
	public int y;

	private Coordinate point;

}
