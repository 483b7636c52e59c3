package shared.onyx.airspace.model;

import shared.onyx.style.FillStyle;
import shared.onyx.style.LineStyle;

/**
 * Abstract feature that adds a line style and a fill style.
 */
public abstract class AirspaceRelation extends AirspaceFeature
{
	public LineStyle geometry;
	public FillStyle fillStyle;
}
