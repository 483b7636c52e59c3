package shared.onyx.airspace.model;

/**
 * Labelled feature; HashedSpatialIndex indexes it only at level 0.
 */
public class AirspaceLabel extends AirspaceFeature
{
	public String label2;
	public int index;
	public double radius;
	public double weight;
}
