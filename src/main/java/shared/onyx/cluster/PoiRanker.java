/*
 * Scores and sorts features for a name search. rank has scoreItem compute each feature's weight,
 * keeps those with a non-negative weight and sorts them highest first with ScoreComparator. The
 * per-type settings come from weightsByType, which the constructor fills with a fixed table and
 * setWeights can replace. Scores are written into the features themselves, so each rank call
 * overwrites their weights. The score is built in tiers: any name match outweighs type priority,
 * and type priority outweighs distance.
 */
package shared.onyx.cluster;

import java.util.HashMap;

import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;

public class PoiRanker {
	
	// Orders features by descending weight
	public static class ScoreComparator implements Comparer {
		@Override
		public int compare(Object o1, Object o2) {
			Feature a = (Feature)o1, b = (Feature)o2;
			// Swapping the arguments gives descending order.
			return Double.compare(b.getWeight(), a.getWeight());
		}
	}
	
	/**
	 * Fallback for categories without an entry. Weight 99 gives the lowest listed priority score,
	 * 100, and it is never preferred. Its type is null, so it must not be passed to setWeights.
	 */
	PoiWeight defaultWeight = new PoiWeight(null, 99, 0.0);
	
	/**
	 * Keyed by PoiType id and matched against Feature.getCategory in scoreItem.
	 */
	HashMap<Integer,PoiWeight> weightsByType = new HashMap<Integer,PoiWeight>();

	public PoiRanker() {
		// A lower weight means a higher priority. Only peak, hut, capital, city, town and village
		// are preferred, so only they can earn the large preferred name bonuses.
		DynamicArray<PoiWeight> weights = new DynamicArray<PoiWeight>();
		weights.append(new PoiWeight(PoiTypes.getInstance().peak, 1, 0.0, true));
		weights.append(new PoiWeight(PoiTypes.getInstance().hut, 2, 0.0, true));
		weights.append(new PoiWeight(PoiTypes.getInstance().capital, 2, 0.0, true));
		weights.append(new PoiWeight(PoiTypes.getInstance().city, 10, 1000.0, true));		
		weights.append(new PoiWeight(PoiTypes.getInstance().webcam, 15, 0.0, false));
		weights.append(new PoiWeight(PoiTypes.getInstance().town, 18, 500.0, true));
		weights.append(new PoiWeight(PoiTypes.getInstance().village, 18, 100.0, true));				
		weights.append(new PoiWeight(PoiTypes.getInstance().bar, 20, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().beerGarden, 20, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().coffeeShop, 20, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().fastFood, 20, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().iceCreamParlour, 20, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().nightclub, 20, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().pub, 20, 50.0));		
		weights.append(new PoiWeight(PoiTypes.getInstance().restaurant, 20, 50.0));				
		weights.append(new PoiWeight(PoiTypes.getInstance().theater, 21, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().cinema, 21, 50.0));		
		weights.append(new PoiWeight(PoiTypes.getInstance().atm, 22, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().busStation, 23, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().gasStation, 23, 50.0));
		weights.append(new PoiWeight(PoiTypes.getInstance().hospital, 23, 50.0));		
		weights.append(new PoiWeight(PoiTypes.getInstance().cab, 23, 50.0));				
		weights.append(new PoiWeight(PoiTypes.getInstance().wc, 24, 25.0));
		setWeights(weights);
	}
	
	public void setWeights(DynamicArray<PoiWeight> weights) {
		// Replaces the whole table. When two entries share a type id, the later one wins, and
		// every entry needs a non-null type.
		this.weightsByType.clear();
		for(PoiWeight weight : weights) {
			this.weightsByType.put(weight.getType().getId(), weight);
		}		
	}
	
	/**
	 * Null items yield an empty list. Otherwise every feature's weight is overwritten before
	 * filtering, so callers also see the new scores on the input objects.
	 */
	DynamicArray<Feature> rank(DynamicArray<Feature> items, Coordinate preferredLocation, String nameFilter) {		
		DynamicArray<Feature> topItems = new DynamicArray<Feature>();	
		if(items != null) {						
			for(Feature item : items) {
				scoreItem(item, preferredLocation, nameFilter);
				// Non-Poi features keep weight 0.0 and so still pass this test.
				if(item.getWeight() >= 0) {				
					topItems.add(item);
				}				
			}								
			topItems.sort(new ScoreComparator());
		}
		return topItems;
	}
	
	private void scoreItem(Feature item, Coordinate preferredLocation, String nameFilter) {		
		// Resetting first means a non-Poi feature, which skips the block, ends with 0 and no stale
		// score.
		item.setWeight(0.0);		
		if(item instanceof Poi) {
			PoiWeight weight = weightsByType.get(item.getCategory());
			if(weight == null) {		
				weight = defaultWeight;
			}			
			double distance;
			if(preferredLocation != null) {
				// Great-circle distance in meters. With no preferred location, every POI counts as
				// distance zero.
				distance = ((Poi)item).getAnchor().getPosition().greatCircleMeters(preferredLocation);
			} else {
				distance = 0.0;
			}
			// Distance relative to the earth radius in meters
			double ratio = distance / 6.371E06;
			// Proximity drops by 10 per earth radius: at 6371 m the ratio is 0.001 and the score
			// 9.99. It stays below 10, under the 100-point step between adjacent weights, so
			// distance only breaks ties.
			double proximityScore = 10.0 - ratio * 10.0;
			
			// Zero-Padded scale 00..99				
			double priorityScore = (100 - weight.getWeight()) * 100;		
			double partialNameMatchBonus, preferredPartialNameMatchBonus, exactNameMatchBonus, 
				exactNameMatchBonusPreferred, startsWithMatchBonus, startsWithMatchBonusPreferred;
			String keyword = item.getName() != null ? item.getName().toLowerCase() : null;											
			if(keyword != null) {								
				// Only the name is lowercased, so a filter containing capitals never matches. A
				// null filter makes startsWith throw NullPointerException for named POIs. An empty
				// filter matches every name as a prefix.
				boolean startsWithMatch = keyword.equals(nameFilter) || keyword.startsWith(nameFilter);
				// A prefix match also counts as a partial match, so a name starting with the
				// filter collects both tiers.
				boolean partialMatch = startsWithMatch ? true : keyword.contains(nameFilter);			
				// Bonuses step by powers of ten, and the preferred variants sit above all the
				// plain ones. A preferred type's partial match (10010000 and up) therefore
				// outranks any non-preferred exact match, which reaches at most about 1119910.
				startsWithMatchBonus = startsWithMatch ? 100000 : 0;
				startsWithMatchBonusPreferred = startsWithMatch && weight.isPreferred() ? 100000000.0 : 0;
				partialNameMatchBonus = partialMatch ? 10000 : 0;
				preferredPartialNameMatchBonus = partialMatch && weight.isPreferred() ? 10000000.0 : 0;
				exactNameMatchBonus = keyword.equals(nameFilter) ? 1000000.0 : 0;
				exactNameMatchBonusPreferred = keyword.equals(nameFilter) && weight.isPreferred() ? 1000000000.0 : 0;
			} else {
				partialNameMatchBonus = 0;
				preferredPartialNameMatchBonus = 0;
				exactNameMatchBonus = 0;
				exactNameMatchBonusPreferred = 0;
				startsWithMatchBonus = 0;
				startsWithMatchBonusPreferred = 0;
			}
			
			// Example: a preferred peak (weight 1) named alp, filter alp, 6371 m away, scores 9.99
			// + 9900 + 10000 + 10000000 + 100000 + 100000000 + 1000000 + 1000000000 =
			// 1111119909.99.
			double score = 
					proximityScore +
					priorityScore + 
					partialNameMatchBonus + 
					preferredPartialNameMatchBonus + 
					startsWithMatchBonus +
					startsWithMatchBonusPreferred +
					exactNameMatchBonus +						
					exactNameMatchBonusPreferred;						
			item.setWeight(score);						
		}
	}
}
