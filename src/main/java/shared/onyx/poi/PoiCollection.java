/*
 * Holds an ordered list of POIs and an optional AirspaceShape projection that writes each POI's
 * pixel position into its anchor at the moment it is added. Callers can split the list into
 * clusters and other POIs, drop duplicates that follow a given entry, and get counts per meta
 * type.
 */
package shared.onyx.poi;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.poi.Feature.MetaType;
import shared.onyx.util.DynamicArray;

public class PoiCollection {

	private AirspaceShape projection;
	/**
	 * Scratch buffer shared by all projectPoi calls; pixelsFor fills it before the two values are
	 * copied into the anchor.
	 */
	private int[] pixel = new int[2];
	
	private DynamicArray<Poi> pois;
	
	public PoiCollection() {

		pois = new DynamicArray<Poi>();
	}
	
	/**
	 * Uses the given array as is, without projecting its entries.
	 */
	public PoiCollection(DynamicArray<Poi> pois) {
		
		this.pois = pois;
	}
	
	public PoiCollection copy() {
		
		PoiCollection copy = new PoiCollection();
		copy.pois = (DynamicArray<Poi>) pois.clone();
		// The copy shares the same projection object.
		copy.projection = projection;
		return copy;
	}
	
	public DynamicArray<Poi> getPois() {
		return pois;
	}

	/**
	 * Projected with the current projection; with none set, the anchor keeps its earlier pixel
	 * values.
	 */
	public void add(Poi poi) {
		
		pois.append(poi);
		projectPoi(poi);
	}
	
	public void addAll(PoiCollection otherCollection) {
		
		// Goes through add, so each entry is projected again with this collection's projection,
		// not the other's.
		Object[] backingPois = otherCollection.pois.getBackingArray();
		int s = otherCollection.pois.size();
		
		for(int i = 0; i < s; i++)
			add((Poi) backingPois[i]);
	}
	
	/**
	 * Clustered entries go to poiClusters and every other meta type to clearPois; both targets
	 * project them through their own add.
	 */
	public void partition(PoiCollection clearPois, PoiCollection poiClusters) {
		
		Object[] os = pois.getBackingArray();
		int s = pois.size();
		
		for(int i = 0; i < s; i++) {
			
			Poi poi = (Poi) os[i];
			
			if(poi.getMetaType() == MetaType.CLUSTERED)
				poiClusters.add(poi);
			else
				clearPois.add(poi);
		}
	}
	
	/**
	 * Removes the entries after poi that duplicate it (Poi.isDuplicateOf: close together and with
	 * a similar name); poi stays. Entries before poi are kept, so a caller walking the list by
	 * index keeps its place.
	 */
	public void mergeNearby(Poi poi) {
		
		int start = pois.indexOf(poi) + 1;
		
		// Walking backwards keeps the indices still to visit valid after removeAt.
		for(int i = pois.size() - 1; i >= start; i--) {
			
			Poi other = pois.get(i);
			
			if(other != poi && poi.isDuplicateOf(other))
				pois.removeAt(i);
		}
	}
	
	/**
	 * Affects only POIs added afterwards; existing anchors are not reprojected. Always returns
	 * true.
	 */
	public boolean setProjection(AirspaceShape projection) {
		
		this.projection = projection;
		return true;
	}

	public AirspaceShape getProjection() {
		return projection;
	};

	public void projectPoi(Poi poi) {
		
		if(projection != null && poi != null) {
			
			projection.pixelsFor(poi.getAnchor().getPoint(), pixel);
			
			poi.getAnchor().x = pixel[0];
			poi.getAnchor().y = pixel[1];
		}
	}
	
	@Override
	public String toString() {

		Object[] os = pois.getBackingArray();
		int s = pois.size();
		
		int poiCount = 0;
		int poiClusterCount = 0;
		int trackCount = 0;
		int noneCount = 0;
		
		for(int i = 0; i < s; i++) {
			
			Poi poi = (Poi) os[i];
			
			if(poi.getMetaType() == MetaType.DETAILED) {
			
				poiCount++;
			}
			else if(poi.getMetaType() == MetaType.CLUSTERED) {
				
				poiClusterCount++;
			}
			else if(poi.getMetaType() == MetaType.HIDDEN) {
				
				// HIDDEN entries are counted as tracks.
				trackCount++;
			}
			else {
				
				noneCount++;
			}
		}
		
		return "poiCount="+poiCount+" poiClusterCount="+poiClusterCount+" trackCount="+trackCount+" noneCount="+noneCount;
	}
}
