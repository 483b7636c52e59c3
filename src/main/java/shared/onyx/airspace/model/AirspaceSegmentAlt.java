package shared.onyx.airspace.model;

/**
 * Relation with floor and ceiling; not an area, so never filled.
 */
public class AirspaceSegmentAlt extends AirspaceRelation
{
	public int floor;
	public int ceiling;
}
