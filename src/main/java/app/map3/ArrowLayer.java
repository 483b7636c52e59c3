/*
 * Builds an arrow from the screen centre toward the target set by setTarget, sized from the
 * distance between the centre and the left screen edge. drawArrow passes no points while the
 * target is null.
 */
package app.map3;

import org.oscim.e.d;

import shared.onyx.geo.Coordinate;

public class ArrowLayer extends d {

	private Coordinate target;
	private boolean reverse, curved;

	public ArrowLayer(org.oscim.f.c map, int color, float width) {
		super(map, color, width);
	}

	public void setTarget(Coordinate aTarget, boolean reversed, boolean curvedArrow) {
		target = aTarget;
		reverse = reversed;
		curved = curvedArrow;
	}

	public void drawArrow() {
		c();

		float widthFactor = (float)b.g().c;

		if (target != null) {
			org.oscim.c.c myPoint = b.h().b(b.b() / 2, b.c() / 2);
			org.oscim.c.c edgePoint = b.h().b(0, b.c() / 2);
			org.oscim.c.c tPoint = new org.oscim.c.c(target.getLatitude(), target.getLongitude());

			float myX = (float)myPoint.b();
			float myY = (float)myPoint.a();
			float dX = (float)tPoint.b() - myX;
			float dY = (float)tPoint.a() - myY;
			float distance = (float)Math.sqrt(dX * dX + dY * dY);
			float edgeDistance = Math.abs((float)edgePoint.b() - myX);

			float w = 100.0f / widthFactor;
			float strokeWidth = 0.0f;
			float length;
			float head;

			// A curved arrow reaches at most 80% of the half-screen width and at most two thirds
			// of the way to the target. For example, edge distance 100 and target distance 60 give
			// head 80 and length 40.02.
			if (curved) {
				strokeWidth = 0.2f;
				head = edgeDistance * 0.8f;
				length = Math.min(head, 0.667f * distance);
			} else {
				head = edgeDistance * 1.0f;
				length = distance;
			}

			// The straight case has strokeWidth 0, so any positive length passes and side is 0,
			// which puts b, c and d on the tip a. A curved arrow needs a length above a fifth of
			// head, as in 40.02 > 16.
			if (distance > 0.0 && length > head * strokeWidth) {
				// Unit vector from the screen center towards the target
				float unitX = dX / distance;
				float unitY = dY / distance;
				float aX = myX + unitX * length;
				float aY = myY + length * unitY;
				// b lies side units back from the tip a, and c and d lie side units to either side
				// of b across the direction. widthFactor 2 gives w 50 and side 10.
				float side = strokeWidth * w;
				float sideX = unitX * side;
				float bX = aX - sideX;
				float bY = aY - unitY * side;
				float sideY = -unitY * side;

				org.oscim.c.c aPoint = new org.oscim.c.c(aY, aX);
				org.oscim.c.c bPoint = new org.oscim.c.c(bY, bX);
				org.oscim.c.c cPoint = new org.oscim.c.c(bY + sideX, bX + sideY);
				org.oscim.c.c dPoint = new org.oscim.c.c(bY - sideX, bX - sideY);

				// The points are passed in the order centre, b, c, tip, d, b.
				a(myPoint);
				a(bPoint);
				a(cPoint);
				a(aPoint);
				a(dPoint);
				a(bPoint);
			}
		}
	}
}
