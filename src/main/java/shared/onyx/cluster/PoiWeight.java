/*
 * Holds one type's ranking settings. The integer weight becomes PoiRanker's priority score, where
 * lower is stronger. It also keeps a max distance and a preferred flag that unlocks the larger
 * name bonuses. The three-argument constructor leaves preferred false.
 */
package shared.onyx.cluster;

import shared.onyx.poi.catalog.PoiTypes.PoiType;

public class PoiWeight {
	private PoiType poiType;
	private double maxDistance;
	private boolean preferred;
	private int weight;
	
	public PoiWeight(PoiType poiType, int weight, double maxDistance) {
		this(poiType, weight, maxDistance, false);
	}
	public PoiWeight(PoiType poiType, int weight, double maxDistance, boolean preferred) {
		super();
		this.poiType = poiType;
		this.weight = weight;
		this.maxDistance = maxDistance;
		this.preferred = preferred;
	}	
	public PoiType getType() {
		return poiType;
	}

	public int getWeight() {
		return weight;
	}
	
	public double getDistance() {
		return maxDistance;
	}
	
	public boolean isPreferred() {
		return preferred;
	}
}
