/*
 * Pairs a position with an optional geometry point.
 */
package shared.onyx.geo;

import shared.onyx.geometry.Point;

public class Waypoint {
	public Point detail;
	public Coordinate position;

	public Waypoint(Coordinate position) {
		super();
		this.position = position;
	}

	@Override
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(position);
		if (detail!=null) {
			buffer.append(" / ");
			buffer.append(detail.x);
			buffer.append(",");
			buffer.append(detail.y);
		}
		return buffer.toString();
	}
	
	
}
