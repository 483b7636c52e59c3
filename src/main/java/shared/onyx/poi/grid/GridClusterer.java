/*
 * Merges POIs that lie within cellSize of each other into PoiClusters, using mainIndex for current
 * top-level items and, when enabled, secondaryIndex for detailed POIs so that duplicates can be
 * dropped. setCellSize must run first, because it creates both indexes. Each insert either adds
 * the POI as a standalone item, joins it to a known cluster, or wraps it with its nearest
 * neighbour in a new cluster. changedPois, mergedPois and addedPois record these outcomes for the
 * caller. POIs whose type has a positive priority are queued per category and placed by
 * flushPending, which runs before getClusters, getChangedPois and getMergedPois return.
 */
package shared.onyx.poi.grid;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.UUID;

import shared.onyx.poi.Feature.MetaType;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.poi.catalog.PoiTypes;
import shared.onyx.poi.catalog.PoiTypes.PoiType;
import shared.onyx.cluster.PoiRanker;
import shared.onyx.util.DynamicArray;

/**
 * Creates and maintains a cluster of POIs using a simple grid-based indexing scheme.
 * 
 */
public class GridClusterer {

	/**
	 * Top-level items, both standalone POIs and clusters, each filed by its anchor; merging is
	 * checked against this index.
	 */
	GridIndex mainIndex;
	/**
	 * Detailed POIs already seen; consulted only while enabled is true, to drop duplicates.
	 */
	GridIndex secondaryIndex;

	double cellSize;

	/**
	 * Copied from the latest insertPoi call; flushPending reuses these values for the deferred
	 * POIs.
	 */
	boolean sameTypeOnly;
	boolean assignParent;

	boolean debug = false;

	boolean mergeNames = true;
	/**
	 * Turns duplicate detection on; off by default.
	 */
	boolean enabled = false;

	/**
	 * changedPois holds new or updated top-level items, mergedPois previously reported items now
	 * wrapped in a new cluster, and addedPois POIs that became cluster children in this round.
	 */
	HashMap<UUID, Poi> changedPois = new HashMap<UUID, Poi>();
	HashMap<UUID, Poi> mergedPois = new HashMap<UUID, Poi>();
	HashMap<UUID, Poi> addedPois = new HashMap<UUID, Poi>();
	/**
	 * Clusters created here (clusterIds) or added through addPoiUnchecked (directClusterIds); only
	 * a nearest item whose id is in one of these sets is joined as a cluster.
	 */
	HashSet<UUID> clusterIds = new HashSet<UUID>();
	HashSet<UUID> directClusterIds = new HashSet<UUID>();

	DynamicArray<Poi> pendingPois = new DynamicArray<Poi>();
	/**
	 * Per-category queues of POIs deferred by insertPoi until flushPending.
	 */
	HashMap<Integer, DynamicArray<Poi>> pendingByCategory = new HashMap<Integer, DynamicArray<shared.onyx.poi.Poi>>();
	
	/**
	 * When false, inserts still update the indexes but are not recorded in the change maps.
	 */
	boolean clusteringEnabled = false;
	
	/**
	 * The indexes are created by setCellSize, which must be called before any insert.
	 */
	public GridClusterer() {

		debug = false;
		
		clusteringEnabled = true;
		
		debug = false;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
	
	/**
	 * Set the cell size for the clustering index. Also clears the grid.
	 * 
	 */
	public void setCellSize(double cellSize) {

		// The index is cleared before its cell size changes, since GridIndex.setCellSize asserts
		// an empty grid.
		if (mainIndex != null) {
			mainIndex.clear();
			mainIndex.setCellSize(cellSize);
			this.cellSize = cellSize;
		} else {
			this.cellSize = cellSize;
			mainIndex = new GridIndex(cellSize);
		}
		
		if (secondaryIndex != null) {
			secondaryIndex.clear();
			secondaryIndex.setCellSize(cellSize);
		} else {
			secondaryIndex = new GridIndex(cellSize);
		}
		
		changedPois.clear();
		mergedPois.clear();
		addedPois.clear();
		clusterIds.clear();
		directClusterIds.clear();
		// Queued POIs that were not yet flushed are discarded as well.
		pendingPois.reset();
		pendingByCategory.clear();
	}

	/**
	 * Add a POI to the clustering grid. If a POI already exists within the cell size, both POIs are merged into a
	 * cluster.
	 * 
	 */
	public void addPoi(Poi poi, boolean sameTypeOnly) {

		addPoi(poi, sameTypeOnly, false);
	}
	
	/**
	 * Appends newLabel to oldLabel with ", " unless the two are equal or one is a "{...}" label
	 * containing the other. An oldLabel of 50 or more characters comes back unchanged, and a null
	 * or empty newLabel adds nothing.
	 */
	private String mergeLabels(String oldLabel, String newLabel) {
		
		String fullLabel = null;
		
		if (oldLabel != null && oldLabel.length() > 0) {
			fullLabel = oldLabel;
		}

		// skip equal labels and labels already contained in a "{...}" label
		
		if (oldLabel == null || (!oldLabel.equals(newLabel)
				&& (newLabel == null || !newLabel.startsWith("{") || oldLabel.indexOf(newLabel) < 0)
				&& (!oldLabel.startsWith("{") || newLabel == null || newLabel.indexOf(oldLabel) < 0))) {
							
			if (fullLabel == null || fullLabel.length() < 50) {
				
				if (newLabel != null && newLabel.length() > 0) {
					
					if (fullLabel != null && fullLabel.length() > 0) {
						fullLabel = fullLabel + ", " + newLabel;
					} else {
						fullLabel = newLabel;
					}
					
					if(fullLabel != null && fullLabel.length() > 50) {
						
						// Past 50 characters the label is cut at 47 and "..." is appended, unless
						// a "}" at or after 47 comes before any "{o"; then the cut falls just
						// after that "}" so the brace group stays whole. E.g. a 60-character label
						// without braces becomes 47 characters plus "...", 50 in all.
						int x = fullLabel.indexOf("{o", 47);
						int y = fullLabel.indexOf("}", 47);
						
						fullLabel = fullLabel.substring(0, (x == -1 && y >= 0) || (x > -1 && y > -1 && y < x) ? y + 1 : 47) + "...";
					}
				}
			}
		}
		return fullLabel;
	}
	
	/**
	 * A POI whose type rank is above level is added standalone and never merged at this level;
	 * unknown types, and levels at or above the rank, go through normal clustering.
	 */
	public void addPoiAtLevel(Poi poi, boolean sameTypeOnly, boolean assignParent, int level) {

		PoiType t = PoiTypes.getInstance().findPoiById(poi.getCategory());
		
		if(t == null || level >= t.getRank()) {
		
			addPoi(poi, sameTypeOnly, assignParent);
		}
		else {
			
			// It still sits in mainIndex, so later POIs within cellSize can merge with it.
			mainIndex.add(poi);
			
			if(clusteringEnabled) {
			
				changedPois.put(poi.getId(), poi);
			
				if(debug) {
					System.out.println("> add poi "+poi);
				}
			}
		}
	}
	
	public void addPoi(Poi newPoi, boolean sameTypeOnly, boolean assignParent) {

		insertPoi(newPoi, sameTypeOnly, assignParent, true);
	}

	private int labelLength(String s) {
		return (s == null) ? 0 : s.length();
	}
	
	/**
	 * flushPending passes mayDefer false so that a POI is never queued twice.
	 */
	public void insertPoi(Poi poi, boolean sameTypeOnly, boolean assignParent, boolean mayDefer) {
		
		this.sameTypeOnly = sameTypeOnly;
		this.assignParent = assignParent;

		if(mayDefer && poi.getMetaType() != MetaType.CLUSTERED) {
		
			PoiType t = PoiTypes.getInstance().findPoiById(poi.getCategory());
	
			if (t != null && t.getPriority() > 0) { // prioritized types are clustered later in flushPending()
	
				DynamicArray<Poi> q = pendingByCategory.get(poi.getCategory());
	
				if (q == null) {
					q = new DynamicArray<Poi>();
					pendingByCategory.put(poi.getCategory(), q);
				}
	
				q.add(poi);
	
				return;
			}
		}
		
		if(getEnabled() && poi.getMetaType() == MetaType.DETAILED) {
			
			// The duplicate search ignores type and uses cellSize as its radius.
			Poi existing = secondaryIndex.findNearest(poi, cellSize, false);
			
			if(existing != null && existing.isDuplicateOf(poi)) {
				
				boolean update = false;
				
				// The longer properties JSON wins; a null one counts as length 0.
				if(labelLength(poi.getPropertiesJson()) > labelLength(existing.getPropertiesJson())) {
					
					existing.setPropertiesJson(poi.getPropertiesJson());
					update = true;
				}
				
				// Altitude is copied only when the kept POI has none above 0 and the new one does.
				if(existing.getAnchor().getPoint().getAltitude() <= 0) {
					
					if(poi.getAnchor().getPoint().getAltitude() <= 0) {
						
						// keep existing altitude
					}
					else {
						
						existing.getAnchor().getPoint().setAltitude(poi.getAnchor().getPoint().getAltitude());
						update = true;
					}
				}

				if (update) {
					if (!changedPois.containsKey(existing.getId()))
						changedPois.put(existing.getId(), existing);
				}
				
				// The dropped POI is removed from its store when that store is a ClusterCache; any
				// exception, including a failed cast, is ignored.
				try {
					((shared.onyx.cluster.ClusterCache) poi.getStore()).removeEntry(poi, false);
				}
				catch(Exception e) {}
				
				return;
			
			} else {
				
				secondaryIndex.add(poi);
			}
		}
		
		// The merge search honours sameTypeOnly, unlike the duplicate search.
		Poi nearest = mainIndex.findNearest(poi, cellSize, this.sameTypeOnly);

		if (nearest == null) {

			mainIndex.add(poi);
			
			if(clusteringEnabled) {

				changedPois.put(poi.getId(), poi);
	
				if(debug) System.out.println("> add poi "+poi);
			}
		} else {

			// Membership in the id sets, not the runtime type, decides whether nearest is treated
			// as a cluster.
			if (clusterIds.contains(nearest.getId()) || directClusterIds.contains(nearest.getId())) {

				PoiCluster cluster = (PoiCluster) nearest;
				
				// For a re-inserted nested cluster, its overallChildCount is added to this
				// cluster's z-order; a re-inserted plain POI changes nothing.
				if(cluster.getChildIds().contains(poi.getId())) { 
	
					// already a child, only a nested cluster updates the child count
	
					if(poi.getMetaType() == MetaType.CLUSTERED) {	
						
						cluster.addZOrder(((PoiCluster)poi).getOverallChildCount());
		
						if(clusteringEnabled) {
						
							if(!changedPois.containsKey(cluster.getId()))
								changedPois.put(cluster.getId(), cluster);
			
							if(debug) {
			
								System.out.println("> update child count of existing grid cluster "+cluster);
								System.out.println("  - added grid cluster to changed pois");
			
								cluster.print();
								System.out.println();
							}
						}
					}
	
				} else {
	
					// Labels are merged only while the cluster label is under 50 characters.
					if(mergeNames && cluster.getStyleKey() != null && cluster.getStyleKey().length() < 50)
						cluster.setStyleKey(mergeLabels(cluster.getStyleKey(), poi.getStyleKey()));
					
					cluster.addChild(poi, assignParent);
					
					if(clusteringEnabled) {
						
						changedPois.put(cluster.getId(), cluster);
						addedPois.put(poi.getId(), poi);
						
						if(debug) {
			
							System.out.println("> merge into existing cluster: "
									+ "new poi "+poi
									+ "\n  into existing grid cluster "+cluster);
			
							System.out.println("  - added grid cluster to changed pois");
			
							cluster.print();
							System.out.println();
						}
					}	
				}

			// skip, if same POI
			} else if(!poi.getId().equals(nearest.getId())) {
				
				// nearest is added first, so it gives the cluster its anchor; addChild must run
				// before mainIndex.add, which files the cluster by that anchor.
				PoiCluster cluster = new PoiCluster();
				cluster.addChild(nearest, assignParent);
				cluster.addChild(poi, assignParent);
				mainIndex.remove(nearest);
				mainIndex.add(cluster);
				
				if(mergeNames)
					cluster.setStyleKey(mergeLabels(nearest.getStyleKey(), poi.getStyleKey()));
				
				clusterIds.add(cluster.getId());
				
				if(clusteringEnabled) {
				
					changedPois.put(cluster.getId(), cluster);

					// If nearest was first reported in this round, it moves from changedPois to
					// addedPois; otherwise the caller already knew it, so it goes to mergedPois.
					if(changedPois.remove(nearest.getId()) == null) {
						mergedPois.put(nearest.getId(), nearest);
					} else {
						addedPois.put(nearest.getId(), nearest);
					}
					
					addedPois.put(poi.getId(), poi);
		
					if(debug) {
		
						System.out.println("> create new poi cluster: "
								+ "new poi "+poi
								+ "\n  with existing grid poi "+nearest);
		
						System.out.println("  - added poi cluster to changed pois");
						System.out.println("  - added grid poi to merged pois");
		
						cluster.print();
						System.out.println();
					}
				}
			}
		}
	}

	public void addPois(Iterable<Poi> pois, boolean sameTypeOnly, boolean assignParent, int level) {

		if(pois != null) {
			
			for (Poi poi : pois) {
	
				addPoiAtLevel(poi, sameTypeOnly, assignParent, level);
			}
		}
	}
	
	/**
	 * Skips merging and change tracking; clusters added here are registered so that later inserts
	 * can join them.
	 */
	public void addPoiUnchecked(Poi poi) {

		mainIndex.add(poi);

		if (poi.getMetaType() == MetaType.CLUSTERED)
			directClusterIds.add(poi.getId());

		if(debug)
			System.out.println("> adding poi without cluster check: "+poi);
	}

	public void addPoisUnchecked(Iterable<Poi> pois) {

		if(pois != null) {
			
			for (Poi poi : pois) {
	
				addPoiUnchecked(poi);
			}
		}
	}

	public DynamicArray<Poi> getClusters() {

		// Queued POIs are placed first. The returned list comes from GridIndex.getAll and is
		// separate from the index's own cell lists.
		flushPending();

		return (mainIndex != null) ? mainIndex.getAll() : null;
	}

	/**
	 * The cluster id sets and the indexes are kept; only the change records are reset.
	 */
	public void setClustering(boolean clustering) {
		
		this.clusteringEnabled = clustering;
		
		changedPois.clear();
		mergedPois.clear();
		addedPois.clear();
	}

	public Collection<Poi> getChangedPois() {

		flushPending();

		return changedPois.values();
	}

	public Collection<Poi> getMergedPois() {

		flushPending();

		return mergedPois.values();
	}

	private void flushPending() {

		// Per category, accept the highest scoring POIs that have no accepted neighbour, cluster the rest

		if (pendingByCategory.size() > 0) {

			for (DynamicArray<Poi> p : pendingByCategory.values()) {

				if (p.size() > 0) {

					// All POIs in one queue share a category, so the first one's type stands for
					// the whole queue.
					PoiType t = PoiTypes.getInstance().findPoiById(p.first().getCategory());

					// A fresh index per category holds only the accepted POIs, so spacing is
					// checked within one category.
					GridIndex pendingIndex = new GridIndex(cellSize);

					for (Poi poi : p) {
						// The sort below sees each POI's own priority as its weight.
						poi.setWeight(poi.getPriority());
					}

					p.sort(new PoiRanker.ScoreComparator());

					DynamicArray<Poi> acceptedPois = new DynamicArray<Poi>();

					for (Poi candidate : p) {

						// A candidate whose priority is not positive is never accepted; it is
						// clustered like the rest.
						if (candidate.getPriority() <= 0) {
							insertPoi(candidate, sameTypeOnly, assignParent, false);
							continue;
						}

						// t is non-null here, because only typed POIs with priority > 0 are
						// queued. The radius scales with type priority: cellSize 0.01 and priority
						// 3 give 0.03. Accepted POIs enter mainIndex, where later POIs merge with them.
						if (pendingIndex.nearestAround(candidate, cellSize * t.getPriority()) == null) {
							acceptedPois.add(candidate);
							// Accepted POIs skip the duplicate check and the merge search in
							// insertPoi.
							mainIndex.add(candidate);
							changedPois.put(candidate.getId(), candidate);
							pendingIndex.add(candidate);
						} else {
							insertPoi(candidate, sameTypeOnly, assignParent, false);
						}
					}
				}
			}
		}

		// Cleared after processing, so a second read does not insert the same POIs again.
		pendingByCategory.clear();
	}
}
