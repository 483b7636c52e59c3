/*
 * Groups other POIs under one Poi. Loaded children sit in a map keyed by id, and their ids sit in
 * the inherited id set, which is refilled from the store's repository when empty. addChild and
 * removeChild keep the cluster's z-order and overallChildCount as running sums of the children's
 * z-orders, and the first child sets category and anchor. loadChildren fetches missing children by
 * id, and collectPoisRecursive relies on it to walk nested clusters. The style key serves as the
 * cluster's display name, built by buildName from the style keys of up to three children.
 */
package shared.onyx.poi;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import shared.onyx.geo.TileScheme;
import shared.onyx.logging.Log2;
import shared.onyx.util.DynamicArray;

public class PoiCluster extends Poi {
	
	String name;

	private int overallChildCount; // sum of the z-orders of all added children
	private HashMap<UUID, Poi> children = new HashMap<UUID, Poi>();

	/**
	 * Limit on nested cluster depth in collectPoisRecursive; deeper clusters are skipped with an
	 * error log rather than followed.
	 */
	final int maxRecursionDepth = 20;

	/**
	 * A fresh cluster starts at z-order 0, which addChild reads as "no child yet" so that the
	 * first child sets category and anchor.
	 */
	public PoiCluster() {
		super();
		setMetaType(MetaType.CLUSTERED);
		setZOrder(0);
	}
	
	/**
	 * The children map starts empty here; loadChildren fills it from the child ids.
	 */
	public PoiCluster(UUID uuid, UUID parentId, long[] levelTimestamps,
			MetaType metaType, int category, String styleKey, String instagramUrl,
			int zOrder, HashSet<UUID> childIds, Anchor anchor) {

		super(uuid, parentId, levelTimestamps, metaType, category, styleKey, instagramUrl, zOrder, childIds, anchor, DataSource.ONLINE, null);
	}
	
	/**
	 * Lists only loaded children; ids that have not been loaded yet are not included.
	 */
	public Iterable<Poi> getChildren() {

		return children != null ? children.values() : null;
	}

	@Override
	public HashSet<UUID> getChildIds() {
		
		// While a store is attached, an empty or null id set is fetched again from the repository
		// on every call.
		if ((childIds == null || childIds.size() == 0) && getStore() != null)
			childIds = getStore().getRepository().getLinkedIds(getId());
		
		return childIds;
	}
	
	public int getOverallChildCount() {
		return overallChildCount;
	}
	
	public void addChild(Poi newPoi) {
		addChild(newPoi, false);
	}
	
	public void addChild(Poi newPoi, boolean setParent) {

		if(newPoi == null)
			return;

		name = null;

		// Checked before the id is added below, so re-adding a known child replaces the loaded
		// object but leaves both counters unchanged.
		boolean childExisted = getChildIds() != null && getChildIds().contains(newPoi.getId());
		
		children.put(newPoi.getId(), newPoi);

		addChild(newPoi.getId());
		
		// first child determines category and anchor,
		// further children with differing categories turn category to 0
		
		if(getZOrder() <= 0) {
			
			setCategory(newPoi.getCategory());
			setAnchor(newPoi.getAnchor());
		} 
		else if(getCategory() != newPoi.getCategory()) {
				
			setCategory(0);
		}
		
		if(!childExisted) {
		
			// Example: a cluster at z-order 0 gets children with z-orders 1 and 4; afterwards
			// zOrder and overallChildCount are both 5.
			overallChildCount += newPoi.getZOrder();
		
			addZOrder(newPoi.getZOrder());
		}

		if(setParent)
			newPoi.setParentId(getId());
		
		setDirty(true);
	}
	
	public void removeChild(Feature oldPoi) {
		removeChild(oldPoi, false);
	}
	
	public void removeChild(Feature oldPoi, boolean clearParent) {

		if(oldPoi == null)
			return;
		
		name = null;
		
		children.remove(oldPoi.getId());
		removeChild(oldPoi.getId());
		
		// Both counters drop unconditionally; they stay equal to the child sum only if oldPoi is a
		// current child.
		overallChildCount -= oldPoi.getZOrder();
		addZOrder(-oldPoi.getZOrder());
		
		if(clearParent)
			oldPoi.setParentId(null);
		
		setDirty(true);
	}
	
	/**
	 * Counts loaded children only; getChildIds may list more.
	 */
	public int getDirectChildCount() {
		return children.size();
	}
	
	private void collectPois(int maxCount, DynamicArray<Poi> pois) {
		collectPoisRecursive(this, maxCount, pois, 0);
	}
	
	/**
	 * Depth-first walk that appends leaf POIs until pois holds maxCount, so maxCount 0 gives an
	 * empty result; origin is only used in the error log.
	 */
	private void collectPoisRecursive(PoiCluster origin, int maxCount, DynamicArray<Poi> pois, int recursionCount) {
		
		// Loads this cluster's own missing children first, since getChildren lists only loaded
		// ones.
		loadChildren(false);
		for(Poi poi : getChildren()) {

			if(poi == null)
				continue;
			
			if(poi.getMetaType() == MetaType.CLUSTERED) { // cluster in cluster
				
				if(recursionCount < maxRecursionDepth) {
					((PoiCluster) poi).collectPoisRecursive(origin, maxCount, pois, recursionCount+1);
				} else {
					Log2.error("getChildPois MAX_RECURSION_COUNT reached, origin: " + origin.getId());
				}
				continue;
			}
			
			if(pois.size() < maxCount) {
				
				pois.append(poi);
			}
			else {
				// The break ends only this level's loop; enclosing levels keep iterating but
				// append nothing more because of the size check.
				break;
			}
		}
	}
	
	public DynamicArray<Poi> getPois(int maxCount) {
		
		DynamicArray<Poi> pois = new DynamicArray<Poi>();
		
		collectPois(maxCount, pois); // collects the non-cluster pois of all nested clusters
		
		return pois;
	}
	
	
	/**
	 * Does nothing without a store. Children already in the map are kept; a failed lookup is only
	 * logged and leaves that id out of the map.
	 */
	public void loadChildren(boolean recursive) {
		
		if(getStore() != null) {
			for(UUID id : getChildIds()) {
				
				Poi poi = children.get(id);
				
				if(poi == null) {
	
					poi = (Poi) getStore().getRepository().findById(id);

					if(poi == null)
						System.out.println("Failed to load POI with ID " + id);
					else
						children.put(id, poi);
				}
				
				// With recursive set, every clustered child is descended into, whether it was
				// loaded now or earlier.
				if(recursive && poi != null && poi.getMetaType() == MetaType.CLUSTERED) {
					((PoiCluster) poi).loadChildren(recursive);
				}
			}
		}
	}
	
	@Override
	public void setAnchor(Anchor anchor) {
	
		this.anchor = anchor;
		
		if(this.anchor != null) {
			
			// apply the anchor point to every level the cluster is visible on
			
			for(int level = 0; level <= TileScheme.maxZoom(); level++) {
				
				// Levels are taken as contiguous from 0: the first negative timestamp ends the
				// loop, so later levels keep their old position.
				if(getLevelTimestamp(level) < 0) 
					break;
				
				setLevelPosition(level, this.anchor.getPoint());
			}
		}
		
		// Set even when the anchor is null.
		anchorSet = true;
	}
	
	/**
	 * Gathers up to three children into drawPois, loaded ones first, and appends their style keys
	 * to name, comma separated, until name passes 50 characters.
	 */
	private void buildName(PoiCluster poi, StringBuilder name, int nestingIndex) {
		
		if(name.length() < 50) {
			
			Hashtable<UUID, Poi> drawPois = new Hashtable<UUID, Poi>();
			
			int i = 0;
			// i counts the picked children; the check before next() stops after three.
			for(Iterator<Poi> iter = getChildren().iterator(); iter.hasNext();) {
				
				if(i+1 > 3)
					break;
				
				Poi p = iter.next();
				drawPois.put(p.getId(), p);
				
				i++;
			}
			
			if(i < 3) { // add other child pois if not enough loaded
			
				// Tops up through repository lookups, skipping ids already picked and ids the
				// repository cannot find.
				for(UUID childId : getChildIds()) {
					
					if(!drawPois.containsKey(childId)) {
					
						Poi p = (Poi) getStore().getRepository().findById(childId);
						if(p == null)
							continue;
						drawPois.put(p.getId(), p);
					
						i++;
						if(i >= 3)
							break;
					}
				}
			}

			
			// Hashtable order, not pick order, decides the sequence of the names.
			for(Feature p : drawPois.values()) {
				
				// A nested cluster gets a name first only if it has no style key yet, since
				// updateName(false) does not rebuild an existing one.
				if(p.getMetaType() == MetaType.CLUSTERED) {
										
					((PoiCluster) p).updateName(false);
				}
				
				if(name.length() > 0)
					name.append(", ");
	
				name.append(p.getStyleKey());
				
				if(name.length() > 50) {
					// Cuts to 46 characters plus "...", 49 in all: a 53-character name becomes its
					// first 46 characters and "...".
					name.delete(46, name.length());
					name.append("...");
					break;
				}
			}
		}
	}
	
	/**
	 * Rebuilds only when no style key is set; call updateName(true) to force a rebuild.
	 */
	public void refreshName() {
		updateName(false);
	}

	// builds the style key from the style keys of the first children
	public void updateName(boolean refresh) {
		if(refresh || getStyleKey() == null) {
			StringBuilder name = new StringBuilder();
			int nestingIndex = 0;
			
			buildName(this, name, nestingIndex);
			
			setStyleKey(name.toString());
		}
	}

	@Override
	public String toString() {
		
		// Needs a non-null anchor. Only levels 0 to 8 are listed, and "overall children" prints
		// the z-order, which addChild keeps as the child sum.
		return "POICLUSTER [name:" + getStyleKey() + ", position:" + anchor.getPoint().getLatitude() + ", " + anchor.getPoint().getLongitude() 
				+ ", cluster level visibility: "
						+ (getLevelTimestamp(0) >= 0 ? "0 " : "")
						+ (getLevelTimestamp(1) >= 0 ? "1 " : "")
						+ (getLevelTimestamp(2) >= 0 ? "2 " : "")
						+ (getLevelTimestamp(3) >= 0 ? "3 " : "")
						+ (getLevelTimestamp(4) >= 0 ? "4 " : "")
						+ (getLevelTimestamp(5) >= 0 ? "5 " : "")
						+ (getLevelTimestamp(6) >= 0 ? "6 " : "")
						+ (getLevelTimestamp(7) >= 0 ? "7 " : "")
						+ (getLevelTimestamp(8) >= 0 ? "8 " : "")
				 + ", direct children: " + getChildIds().size() + ", overall children: " + getZOrder() 
				 + ", UUID: " + getId()
				 + ", parentId: " + getParentId()
				 + "]";
	}
	
	@Override
	protected void printIndented(int indentCount) {
		
		super.printIndented(indentCount);
		
		// Loads missing children so the printed tree includes stored ones that were not yet in
		// memory.
		loadChildren(false);
		
		for(Map.Entry<UUID, Poi> p : children.entrySet()) {
		
			if(p.getValue() != null) {
				
				p.getValue().printIndented(indentCount + 1);
			} else {

				System.out.println(indent("POI " + p.getKey(), indentCount + 1));
			}
		}
	}
	
	@Override
	public boolean isShown() {
	
		// A cluster always reports itself as not shown.
		return false;
	}
}
