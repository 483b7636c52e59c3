package shared.onyx.airspace.model;

/**
 * Relation with floor and ceiling; indexed along its outline, not filled.
 */
public class AirspaceSegment extends AirspaceRelation
{
	public int floor;
	public int ceiling;
}
