package shared.onyx.cluster;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.UUID;

import shared.onyx.cluster.store.PointIndexDao;
import shared.onyx.db.Database;
import shared.onyx.db.SqlBuilder;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.TileResult;
import shared.onyx.geo.TileScheme;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.poi.grid.GridClusterer;
import shared.onyx.poi.grid.GridIndex;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.StringUtil;

/** caches clusters for all zoom levels and updates the cluster index when content is stored or removed */
public class ClusterCache implements PoiRepository, PoiStore, PoiWriter {

	/**
	 * When set, cluster queries ignore the tile cache and use the database queries.
	 */
	private boolean suppressClustering;

	/** default for the recursive flag of cluster queries */
	private boolean fullSearch = true;

	/** database session */
	Database session;

	/** pending entries by id */
	HashMap<UUID, Poi> entriesById;

	/** query cache for retrieved points and clusters */
	HashMap<String, DynamicArray<Poi>> cachedQueries;

	/** cache for geographic tile query results */
	Hashtable<Long, DynamicArray<Poi>> tileResults;

	/** request parameters for the stored tile results */
	int clusterLevel;

	/** request parameters for the stored tile results */
	DynamicArray<Integer> categoryFilter;

	/** cluster store / index queried by this cache */
	PointIndexDao store;

	/** flag that controls if content is clustered */
	boolean clusteringEnabled;

	/** default constructor */
	public ClusterCache(Database session) {
		this.session = session;
		entriesById = new HashMap<UUID, Poi>();
		cachedQueries = new HashMap<String, DynamicArray<Poi>>();
		tileResults = new Hashtable<Long, DynamicArray<Poi>>();
		// -1 marks that no tile parameters are stored yet; the tile map is empty then, so lookups
		// miss.
		clusterLevel = -1;
		this.store = new PointIndexDao(session);
		clusteringEnabled = true;
	}

	/** returns if clustering is enabled */
	public boolean isClusteringEnabled() {
		return clusteringEnabled;
	}

	/** sets if clustering is enabled */
	public void setClusteringEnabled(boolean clusteringEnabled) {
		this.clusteringEnabled = clusteringEnabled;
	}

	/** caches the results of a tile query, keeping at most 8 tiles of the same request parameters */
	public void cacheTile(int clusterLevel, long tileNum, DynamicArray<Poi> results,
	        DynamicArray<Integer> categories) {
		// Null or empty results are never cached, so a tile with no content is loaded again on
		// every request.
		if (results != null && results.size() > 0) {
			if (clusterLevel != this.clusterLevel ||
			        !CollectionUtils.collectionsEqual(categories, categoryFilter)) {
				// A different cluster level or category filter makes every stored tile invalid, so
				// all of them are dropped before the new parameters are recorded.
				tileResults.clear();
				this.clusterLevel = clusterLevel;
				categoryFilter = categories;
			}
			if (tileResults.size() >= 8) {
				// Hashtable key enumeration has no insertion order, so the evicted tile is an
				// arbitrary one rather than the oldest; the cache never grows past 8 tiles.
				tileResults.remove(tileResults.keys().nextElement());
			}
			tileResults.put(tileNum, results);
		}
	}

	public DynamicArray<Poi> getCachedTile(int clusterLevel, long tileNum,
	        DynamicArray<Integer> categories) {
		boolean valid = this.clusterLevel == clusterLevel &&
		        CollectionUtils.collectionsEqual(categories, categoryFilter);
		return valid ? tileResults.get(tileNum) : null;
	}

	/** removes cached content */
	public void clearQueryCache() {
		cachedQueries.clear();
	}

	/** cache query result set, after removing old content */
	public void cacheQuery(String query, DynamicArray<Poi> results) {
		// Only one query result is kept at a time; any new query replaces the previous one.
		clearQueryCache();
		cachedQueries.put(query, results);
	}

	/** flushes pending entries */
	public void flushPending() throws IOException, SQLException {
		// Index updates must stay off here (false for storeIntoClusters), because they call
		// flushPending and putEntry again, which would recurse and change entriesById while its
		// values are being iterated.
		storeEntries(entriesById.values(), true, false);
		entriesById.clear();
	}

	/** adds a new entry to the cache */
	public void putEntry(Poi entry) {
		if (entry != null) {
			entriesById.put(entry.getId(), entry);
		}
	}

	public boolean isStoreOpen() {
		// Tile queries through the blob cache are the default only while the store has a blob
		// cache.
		return this.store != null ? store.hasBlobCache() : false;
	}

	/** returns an entry identified by the specified id */
	@Override
	public Feature findById(UUID id) {
		return getEntry(id, false);
	}

	/** returns an entry identified by the specified id */
	public Feature getEntry(UUID id, boolean loadContent) {
		Feature entry = null;
		if (id != null) {
			entry = entriesById.get(id);
			if (entry == null && store != null) {
				entry = store.loadPoint(id, this);
				// Keeping the loaded object as a pending entry makes later lookups return the same
				// instance and writes its changes on the next flush; a null result is ignored by
				// putEntry.
				if (loadContent) {
					// loaded on demand - store for later use if requested
					putEntry((Poi) entry);
				}
			}
		}
		return entry;
	}

	/** returns the map objects of a cluster level inside the bounds, filtered by category */
	@Override
	public DynamicArray<Feature> queryByCategories(int clusterLevel, BoundingBox bounds,
	        DynamicArray<Integer> vsIds) {
		DynamicArray<Feature> result = new DynamicArray<Feature>();
		// Uses the overload defaults: clusters forced, tile cache only while the store is open,
		// recursion as set by fullSearch.
		collectClusters(result.cast(), clusterLevel, bounds, vsIds, true);
		return result;
	}

	/** collects map objects of a specific cluster level inside the viewport */
	public void collectClusters(DynamicArray<Poi> clusters, int clusterLevel, BoundingBox bounds,
	        DynamicArray<Integer> categories, boolean includeAlways) {
		collectClusters(clusters, clusterLevel, bounds, categories, includeAlways, true);
	}

	/** collects map objects of a specific cluster level inside the viewport */
	public void collectClusters(DynamicArray<Poi> clusters, int clusterLevel, BoundingBox bounds,
	        DynamicArray<Integer> categories, boolean includeAlways, boolean forceClusters) {
		collectClusters(clusters, clusterLevel, bounds, categories, includeAlways, forceClusters,
		        isStoreOpen());
	}

	/** collects map objects of a specific cluster level inside the viewport */
	public void collectClusters(DynamicArray<Poi> clusters, int clusterLevel, BoundingBox bounds,
	        DynamicArray<Integer> categories, boolean includeAlways, boolean forceClusters,
	        boolean useCache) {
		collectClusters(clusters, clusterLevel, bounds, categories, includeAlways, forceClusters,
		        useCache, fullSearch);
	}

	/** collects map objects of a specific cluster level inside the viewport */
	public void collectClusters(DynamicArray<Poi> clusters, int clusterLevel, BoundingBox bounds,
	        DynamicArray<Integer> categories, boolean includeAlways, boolean forceClusters,
	        boolean useCache, boolean recursive) {
		// suppress this query if we know that the result is empty
		if (categories == null || categories.size() > 0) {
			// Suppressed clustering always takes the database query path, bypassing the tile and
			// blob caches.
			useCache = suppressClustering ? false : useCache;
			// update from the database
			if (session != null && store != null) {
				try {
					long timer = System.currentTimeMillis();
					if (clusterLevel < 0) {
						// A negative level means the level is derived from the size of the bounds.
						clusterLevel = TileScheme.zoomLevelFor(bounds);
					}
					// query content tile by tile from the tile cache or the blob cache
					if (useCache) {
						for (TileResult tiles : TileScheme.tilesForBox(clusterLevel, bounds)) {
							for (long id : tiles.tileIds) {
								// each start id is followed by spanCount further tiles
								for (int remaining = tiles.spanCount; remaining >= 0; remaining--) {
									int countBefore = clusters.size();
									timer = System.currentTimeMillis();
									DynamicArray<Poi> tileResults = getCachedTile(clusterLevel, id,
									        categories);
									if (tileResults != null) {
										clusters.appendAll(tileResults);
									} else {
										tileResults = new DynamicArray<Poi>();
										store.loadBlobCachePoints(tileResults, clusterLevel, id,
										        categories, this);
										clusters.appendAll(tileResults);
										cacheTile(clusterLevel, id, tileResults, categories);
									}
									timer = System.currentTimeMillis();
									// Advancing id covers the start id and spanCount more tiles,
									// e.g. start id 40 with spanCount 2 loads tiles 40, 41 and 42.
									id++;
								}
							}
						}
					} else {
						// A result set is cached only when the output array was empty at the
						// start, so the cached list holds this query's objects and nothing the
						// caller collected before.
						boolean partialQuery = clusters.size() > 0;
						if (forceClusters) {
							DynamicArray ids = TileScheme.tilesForBox(clusterLevel, bounds);
							String key = clusterLevel + SqlBuilder.idsFilter("ClusterAddresses", ids)
							        +
							        SqlBuilder.inFilter("Categories", categories);
							DynamicArray<Poi> cachedResult = cachedQueries.get(key);
							if (cachedResult != null) {
								clusters.addAll(cachedResult);
							} else {
								store.loadPointsByArea(clusters, clusterLevel, ids, categories,
								        recursive, this);
								if (!partialQuery) {
									cacheQuery(key, clusters);
								}
							}
						} else {
							String key = clusterLevel + "_BoundingBox_" + bounds.toString() +
							        SqlBuilder.inFilter("Categories", categories);
							DynamicArray<Poi> cachedResult = cachedQueries.get(key);
							if (cachedResult != null) {
								clusters.addAll(cachedResult);
							} else {
								store.loadPointsByClusters(clusters, clusterLevel, bounds, categories,
								        recursive, this);
								if (!partialQuery) {
									cacheQuery(key, clusters);
								}
							}
						}
					}
					// load finished
					timer = System.currentTimeMillis();
				} catch (Exception e) {
					// Failures are only printed; clusters may then hold a partial result and
					// callers get no exception.
					e.printStackTrace();
				}
			}
		}
	}

	/** converts input terms to search pattern scheme */
	private String toSearchPattern(String searchTerm) {
		StringBuilder query = new StringBuilder();
		String[] keywords = StringUtil.splitLimited(searchTerm, ' ', 10);
		for (int i = 0; i < keywords.length; i++) {
			if (i > 0) {
				query.append(" ");
			}
			query.append(keywords[i]);
			// Each keyword becomes a prefix pattern, e.g. "old mill" gives "old* mill*"; the split
			// is limited to 10.
			query.append("*");
		}
		return query.toString();
	}

	@Override
	public DynamicArray<Feature> searchByName(String searchTerm, Coordinate anchor, int clusterLevel) {
		DynamicArray<Feature> result = store.searchPoints(toSearchPattern(searchTerm), clusterLevel,
		        anchor, this);
		// Ranking uses the raw term with wildcards stripped.
		result = new PoiRanker().rank(result, anchor, searchTerm.replace("*", ""));
		return result;
	}

	/** saves the specified point/cluster and updates the cluster index */
	@Override
	public void write(Poi entry) throws IOException, SQLException {
		storeEntry(entry, true);
	}

	/** saves the specified point/cluster, optionally update the cluster index */
	public void storeEntry(Poi entry, boolean updateClusterIndex)
	        throws IOException, SQLException {
		clearQueryCache();
		if (session != null) {
			session.flush();
		}
		boolean wasPersisted = false;
		boolean changedCoords = false;
		if (store != null && session != null) {
			// Both flags are read before saving, so the index update below reflects the state
			// before this save; without a store or session the entry counts as new and is added to
			// the clusters.
			wasPersisted = entry.isPersisted();
			changedCoords = entry.isAnchorSet();
			store.savePointDefault(entry);
		}
		// A new entry is added to the index, a persisted entry with a changed anchor is removed
		// and added again, and a persisted entry without changes is left as it is.
		if (updateClusterIndex && (changedCoords || !wasPersisted)) {
			// poi pos changed or poi has a new id?
			if (wasPersisted) {
				if (changedCoords) {
					removePoiFromClusters(entry);
				}
			}
			addPoiToClusters(entry);
		}
		if (session != null) {
			session.setWriteAhead(true);
		}
	}

	/** stores all the given entries, optionally inside one session bracket */
	public void storeEntries(Iterable<Poi> entries, boolean updateClusterIndex,
	        boolean storeIntoClusters) throws IOException, SQLException {
		// updateClusterIndex only controls the flush/write-ahead bracket around the loop; whether
		// each entry updates the index is decided by storeIntoClusters.
		if (session != null && entries != null) {
			if (updateClusterIndex) {
				session.flush();
			}
			for (Poi entry : entries) {
				storeEntry(entry, storeIntoClusters);
			}
			if (updateClusterIndex) {
				session.setWriteAhead(true);
			}
		}
	}

	/** removes the specified entry and updates the cluster index */
	@Override
	public void writeEntry(Feature entry) throws IOException, SQLException {
		removeEntry(entry, true);
	}

	/** removes the specified entry, optionally updating the cluster index */
	public void removeEntry(Feature entry, boolean updateClusterIndex)
	        throws IOException, SQLException {
		removeEntry(entry, updateClusterIndex, true);
	}

	/** removes the specified entry, optionally with the children of a cluster */
	public void removeEntry(Feature entry, boolean updateClusterIndex, boolean deleteChildren)
	        throws IOException, SQLException {
		clearQueryCache();
		if (store != null) {
			if (deleteChildren && entry.getMetaType() == Feature.MetaType.CLUSTERED) {
				PoiCluster cluster = (PoiCluster) entry;
				updateClusterTree(cluster, updateClusterIndex, true);
			}
			// Read before deletion, since only entries that were persisted have a place in the
			// cluster index.
			boolean wasPersisted = entry.isPersisted();
			store.deletePoint(entry);
			if (updateClusterIndex && wasPersisted) {
				if (entry.getMetaType() == Feature.MetaType.DETAILED ||
				        entry.getMetaType() == Feature.MetaType.CLUSTERED) {
					removePoiFromClusters(entry);
				}
			}
		}
		// Removed from the pending entries even without a store, so a later flush cannot write the
		// entry back.
		entriesById.remove(entry.getId());
	}

	/** deletes the whole child tree of the specified cluster from the store */
	private void updateClusterTree(PoiCluster cluster, boolean updateClusterIndex,
	        boolean updateTree) {
		if (cluster != null && session != null && store != null) {
			session.flush();
			// Children of child clusters are deleted before the child cluster itself, so the whole
			// subtree goes depth first.
			cluster.loadChildren(false);
			for (Feature poi : cluster.getChildren()) {
				if (poi.getMetaType() == Feature.MetaType.CLUSTERED) {
					updateClusterTree((PoiCluster) poi, updateClusterIndex, false);
				}
				store.deletePoint(poi);
			}
			session.setWriteAhead(true);
		}
	}

	private boolean hasSession() {
		return this.session != null && session.isOpen();
	}

	/** synchronizes the uncommitted DB content */
	@Override
	public void refresh() {
		if (hasSession()) {
			session.refresh();
		}
	}

	/** updates the cluster index for the specified level, this is used by the update grid only */
	public void recomputeClusters(int clusterLevel, BoundingBox updateBounds,
	        DynamicArray<Poi> pois, GridClusterer clusterer,
	        boolean recursive)
	        throws IOException, SQLException {
		if (pois != null && pois.size() > 0) {
			// expand the bounds by one cell size in all directions to include neighbouring objects
			double borderSize = TileScheme.FINE_TILE_SIZES[clusterLevel];
			BoundingBox clusterBounds = BoundingBox.create(updateBounds.getSouth() - borderSize,
			        updateBounds.getNorth() + borderSize,
			        updateBounds.getWest() - borderSize, updateBounds.getEast() + borderSize);
			DynamicArray<Poi> nearby = new DynamicArray<Poi>();
			collectClusters(nearby, clusterLevel, clusterBounds, null, false, false, false, false);
			// run the clustering
			clusterer.setCellSize(borderSize);
			// compare objects in current grid against stored objects
			clusterer.addPoisUnchecked(nearby);
			clusterer.setClustering(true);
			clusterer.addPois(pois, true, true, clusterLevel);
			// store changed or merged entries
			Collection<Poi> changedPois = clusterer.getChangedPois();
			Collection<Poi> mergedPois = clusterer.getMergedPois();
			for (Poi e : changedPois) {
				e.setLevelAtAnchor(clusterLevel);
			}
			for (Poi e : mergedPois) {
				// Merged objects are no longer shown from this level upward.
				e.clearLevelsFrom(clusterLevel);
			}
			// store without updating the cluster index
			storeEntries(changedPois, false, false);
			storeEntries(mergedPois, false, false);
		}
	}

	/** recalculates the WHOLE cluster index given that the content table was loaded */
	public void rebuildClusters() throws IOException, SQLException {
		session.flush();
		store.deleteNonPointRows(); // no clusters now
		store.resetClusterIndexes(); // no cluster indexes now

		// grid steps per 180 degrees, derived from the point count and divided by 16 on each level
		int grid = Math.max(1, store.countPoints() / 500);
		GridClusterer clusterer = new GridClusterer();
		clusterer.setEnabled(true);

		// Each level is built from the objects of the level below, starting with level 0.
		for (int clusterLevel = 1; clusterLevel <= TileScheme.maxZoom(); clusterLevel++) {
			DynamicArray<Poi> tilePois = new DynamicArray<Poi>();
			double sectionSize = TileScheme.FINE_TILE_SIZES[clusterLevel];
			double stepCount = grid;
			double stepSize = 180.0 / stepCount;
			double firstEast = stepSize + -180.0 - 1e-06;
			// start at the south-west tile, slightly shrunk so that adjacent tiles don't overlap
			BoundingBox tileBounds = BoundingBox.create(-90.0, -90.0 + stepSize - 1e-06, -180.0,
			        firstEast);
			int total = (int) (64800.0 / (stepSize * stepSize));
			int tile = 1;
			while (tileBounds.getSouth() < 90.0) {
				while (tileBounds.getWest() < 180.0) {
					System.out.println("clustering level " + clusterLevel + ", processing tile " +
					        tile +
					        "/" + total);
					collectClusters(tilePois, clusterLevel - 1, tileBounds, null, false, false,
					        false, false);
					recomputeClusters(clusterLevel, tileBounds, tilePois, clusterer, false);
					tileBounds.shift(0.0, stepSize);
					// The array is reused, so it is emptied before the next tile is collected.
					tilePois.reset();
					tile++;
				}
				// next row, starting again at the west border
				tileBounds.shift(stepSize, 0.0);
				tileBounds.setWest(-180.0);
				tileBounds.setEast(firstEast);
			}
			grid = Math.max(1, grid / 16);
		}
		session.setWriteAhead(true);
	}

	private void markAncestorsDirty(PoiCluster affectedCluster) {
		PoiCluster cluster = affectedCluster;
		// mark ALL the clusters up to the root node dirty
		while (cluster != null) {
			cluster.updateName(true);
			// Each ancestor is loaded as a pending entry so its renamed state is written on the
			// next flush; the walk ends when no parent is found.
			cluster = (PoiCluster) getEntry(cluster.getParentId(), true);
		}
	}

	/**
	 * The change goes to every ancestor but not to startNode itself: +1 when a child is added, -1
	 * when one is removed; a missing parent ends the walk.
	 */
	private void propagateLevel(Feature startNode, int change) {
		Feature poi = startNode;
		// apply the change to all the parent clusters up to the root node
		while (poi != null && poi.getParentId() != null) {
			PoiCluster parentCluster = (PoiCluster) getEntry(poi.getParentId(), true);
			poi = parentCluster;
			if (poi != null) {
				parentCluster.addZOrder(change);
			}
		}
	}

	private void addPoiToClusters(Poi detailPoi) throws IOException, SQLException {
		insertIntoClusters(detailPoi, 0);
	}

	private void insertIntoClusters(Poi detailPoi, int level)
	        throws IOException, SQLException {
		// the cluster index is only maintained while clustering is enabled
		if (!clusteringEnabled) {
			return;
		}
		logDebug("\n>update clustering adding poi: " + detailPoi + " at clusterlevel: " + level);
		// Pending entries are written first so that the database queries below see them.
		flushPending();
		DynamicArray<Poi> clusters = new DynamicArray<Poi>();
		for (int clusterLevel = level + 1; clusterLevel <= TileScheme
		        .maxZoom(); clusterLevel++) {
			logDebug("   cluster level " + clusterLevel + ": ");
			double sectionSize = TileScheme.FINE_TILE_SIZES[clusterLevel];
			BoundingBox bounds = new BoundingBox(detailPoi.getAnchor().getPoint(), sectionSize);
			clusters.clear();
			// collect next cluster level items near the add position
			collectClusters(clusters, clusterLevel, bounds, null, false, false, false, false);
			// check for nearby map objects to merge with
			Poi mergePoi = GridIndex.nearestOf(detailPoi, clusters, sectionSize, true);
			// No neighbour within one cell means the poi is shown on its own at this level; the
			// search continues one level up.
			if (mergePoi == null) {
				// nothing to merge with, just mark the level as populated and continue with the
				// next level
				detailPoi.setLevelAtAnchor(clusterLevel);
				putEntry(detailPoi);
				logDebug("A: no pois within range, just updating cluster index.");
				continue;
			} else {
				// the nearby object is a cluster that is not present on the level below
				if (mergePoi.getMetaType() == Feature.MetaType.CLUSTERED &&
				        mergePoi.getLevelTimestamp(clusterLevel - 1) < 0) {
					// merge with an existing cluster at the same level
					PoiCluster cluster = (PoiCluster) mergePoi;
					logMessage("B: merging with nearby poi cluster: " + cluster, cluster);
					// the detailed item may already be a child of the cluster
					boolean replaced = cluster.getChildIds() != null &&
					        cluster.getChildIds().contains(detailPoi.getId());
					cluster.addChild(detailPoi, true);
					detailPoi.clearLevelsFrom(clusterLevel);
					// Ancestor counts only grow when the poi was not already a child of this
					// cluster.
					if (!replaced) {
						propagateLevel(detailPoi, 1);
					}
					putEntry(detailPoi);
					putEntry(cluster);
					markAncestorsDirty(cluster);
					logMessage("    merged cluster: " + cluster, cluster);
					// After a merge the higher levels are served by the cluster, so the loop ends.
					break;
				} else {
					// create a new cluster holding the nearby object and the new poi
					PoiCluster newCluster = new PoiCluster();
					UUID parentClusterId = mergePoi.getParentId();
					logMessage("C creating new cluster and merging with nearby poi/cluster: " +
					        mergePoi, mergePoi);
					if (parentClusterId != null) {
						PoiCluster parentCluster = (PoiCluster) getEntry(parentClusterId, true);
						logDebug("   C1 nearest poi has a parent" +
						        " => replace nearby poi with newly created cluster and update child counts");
						logMessage("   parent cluster before modification: " + parentCluster,
						        parentCluster);
						if (parentCluster != null) {
							// replace the nearby object with the new cluster in its parent
							parentCluster.removeChild(mergePoi);
						}
						newCluster.addChild(mergePoi, true);
						newCluster.addChild(
						        detailPoi, true);
						newCluster.refreshName();
						if (parentCluster != null) {
							parentCluster.addChild(newCluster);
							putEntry(parentCluster);
							propagateLevel(parentCluster, 1);
						}
						// The parent id is set even when the parent could not be loaded.
						newCluster.setParentId(parentClusterId);
						logMessage("   parent cluster after modification: " + parentCluster,
						        parentCluster);
					} else {
						newCluster.addChild(mergePoi, true);
						newCluster.addChild(detailPoi, true);
						logDebug("   C2 nearest poi has no parent => just add the POIs to the new cluster");
					}
					// the new cluster takes over the levels of the nearby object
					for (int lvl = clusterLevel; lvl <= TileScheme.maxZoom(); lvl++) {
						// Only the unbroken run of levels from clusterLevel is taken over, e.g.
						// nearby object shown on 5 to 7 and missing on 8 gives the new cluster
						// levels 5, 6 and 7.
						if (mergePoi.getLevelTimestamp(lvl) < 0) {
							break;
						}
						newCluster.setLevelAtAnchor(lvl);
					}
					mergePoi.clearLevelsFrom(clusterLevel);
					detailPoi.clearLevelsFrom(clusterLevel);
					putEntry(detailPoi);
					putEntry(mergePoi);
					putEntry(newCluster);
					markAncestorsDirty(newCluster);
					logMessage("   resulting new cluster: " + newCluster, newCluster);
					break;
				}
			}
		}
		// Writes every entry changed by the merge in one flush.
		flushPending();
	}

	/**
	 * removes a detail point from the cluster index; a parent cluster left with a single child is
	 * dissolved and the remaining child moves to the grandparent
	 */
	private void removePoiFromClusters(Feature detailPoi)
	        throws IOException, SQLException {
		// the cluster index is only maintained while clustering is enabled
		if (!clusteringEnabled) {
			return;
		}
		logDebug("\n>update clustering removing poi: " + detailPoi);
		flushPending();
		PoiCluster cluster = null;
		// Shifted by one so that a first visible level of -1 gives 0 and skips the update as not
		// visible.
		int firstVisibleLevel = detailPoi.getFirstVisibleLevel() + 1;
		logDebug("first visible cluster level: " + (firstVisibleLevel - 1));
		// item not visible at all?
		if (firstVisibleLevel > 0) {
			cluster = (PoiCluster) getEntry(detailPoi.getParentId(), true);
			if (cluster != null) {
				logMessage("parent cluster before modification: " + cluster, cluster);
				cluster.removeChild(detailPoi, true);
				if (cluster.getChildCount() == 1) {
					// dissolve the cluster and move the remaining child to the grandparent
					UUID pointRemainId = cluster.getChildIds().iterator().next();
					Poi pointRemain = (Poi) getEntry(pointRemainId, true);
					UUID grandParentId = cluster.getParentId();
					PoiCluster grandParent = (PoiCluster) getEntry(grandParentId, true);
					// Counts are lowered for the ancestors of the cluster, i.e. from the
					// grandparent upward.
					propagateLevel(cluster, -1);
					if (grandParent != null) {
						grandParent.removeChild(cluster);
					}
					cluster.removeChild(pointRemain, true);
					// the remaining child takes over the levels of the dissolved cluster
					for (int lvl = firstVisibleLevel; lvl <= TileScheme.maxZoom(); lvl++) {
						if (cluster.getLevelTimestamp(lvl) >= 0) {
							pointRemain.setLevelAtAnchor(lvl);
						}
					}
					// No index update and no child deletion, since the remaining child is kept and
					// moved.
					removeEntry(cluster, false, false);

					if (grandParent != null) {
						grandParent.addChild(pointRemain, true);
						putEntry(grandParent);
						putEntry(pointRemain);
						markAncestorsDirty(grandParent);
					}
				} else {
					propagateLevel(cluster, -1);
					putEntry(cluster);
					markAncestorsDirty(cluster);
				}
				logMessage("parent cluster after modification: " + cluster, cluster);
			}
		}
		else {
			logDebug("invalid map object visibility!");
		}
		flushPending();
	}

	/** logs a trace message */
	private void logDebug(String msg) {
		logMessage(msg, (Feature) null);
	}

	/** returns the linked ids for the specified parent id */
	@Override
	public HashSet<UUID> getLinkedIds(UUID parentId) {
		return store.loadChildIds(parentId);
	}

	/** refreshes the changed entry in the store */
	@Override
	public void store(Feature entry) {
		store.refreshPoint(entry);
	}

	/** reloads the store content and rebuilds the cluster index if clustering is enabled */
	public void refreshView(PoiTransformer transform)
	        throws IOException, SQLException {
		if (store != null) {
			// The cluster index is rebuilt only while clustering is enabled.
			if (isClusteringEnabled()) {
				store.upgrade(false, false, transform);
				rebuildClusters();
			} else {
				store.upgrade(true, false, transform);
			}
		}
	}

	/** returns tells if the store has useful content or not */
	public boolean isStoreValid() {
		return this.store != null ? !store.needsUpgrade() : false;
	}

	/** logs the specified task information; logging is disabled */
	private void logMessage(String message, Feature entry) {
    }

	@Override
    public PoiRepository getRepository() {
	    return this;
    }

	@Override
    public PoiWriter getWriter() {
	    return this;
    }
}
