package shared.onyx.airspace.model;

import shared.onyx.style.LineStyle;

/**
 * Non-area feature with a line style, indexed along its vertices only.
 */
public class AirspaceLinked extends AirspaceFeature
{
	public LineStyle geometry;
}
