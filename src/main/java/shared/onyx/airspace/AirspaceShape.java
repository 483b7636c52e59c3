/*
 * Declares what a drawable airspace region must provide: style, fill and label flags, text output,
 * point containment, integer pixel output from an anchor, indexed point access, closure, emptiness
 * and area.
 */
package shared.onyx.airspace;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.ByteData;

public interface AirspaceShape
{
	public boolean isFilled();
	public int getPriority();
	public boolean isLabelled();
	public ByteData getStyle();

	public boolean appendTo(StringBuilder builder);

	public boolean contains(Coordinate point);

	public int[] pixelsFor(Coordinate anchor, int[] reuse);

	public Coordinate pointAt(int i, int len);

	public boolean isClosed();

	public boolean isEmpty();

	public double getArea();
}
