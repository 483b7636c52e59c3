/*
 * Declares the lookups a POI source offers: by viewpoint, area and categories, by name near a
 * location, and by id. It also declares storing a feature and the ids linked to a group.
 */
package shared.onyx.cluster;

import java.util.HashSet;
import java.util.UUID;

import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Feature;
import shared.onyx.util.DynamicArray;

public interface PoiRepository {	
	DynamicArray<Feature> queryByCategories(int viewpointId, BoundingBox area, DynamicArray<Integer> selectedCategories);		
	DynamicArray<Feature> searchByName(String name, Coordinate preferredLocation, int maxDitemsCount);
	Feature findById(UUID id);
	void store(Feature item);
	HashSet<UUID> getLinkedIds(UUID groupId);	
}
