/*
 * Buckets POIs into square cells of cellSize, keyed by the anchor's latitude and longitude, so a
 * nearest-neighbour query scans only the cells covering its search window. findNearest gets a
 * CellIterator from cellsAround and measures candidates with distance, the sum of the latitude and
 * longitude differences. clear returns cell lists to freeLists, and acquireList hands them out
 * again for new cells and for getAll results. The cell size may only change while the index is
 * empty.
 */
package shared.onyx.poi.grid;

import java.util.HashMap;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GeoMath2;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.util.DynamicArray;

/**
 * Grid based index to quickly find points located near to each other.
 * 
 */
public class GridIndex {

	/**
	 * Cleared cell lists kept for reuse by acquireList.
	 */
	DynamicArray<DynamicArray<Poi>> freeLists = new DynamicArray<DynamicArray<Poi>>();

	double cellSize;

	/**
	 * A cell has a list only if it has held a POI since the last clear; remove leaves emptied
	 * lists in place.
	 */
	HashMap<GridCell, DynamicArray<Poi>> cells;

	/**
	 * col is derived from latitude and row from longitude (see cellOf); used as the cells map key.
	 */
	private static class GridCell {

		public int col;
		public int row;

		public GridCell() {
		}

		public GridCell(int col, int row) {
			this.col = col;
			this.row = row;
		}

		@Override
		public int hashCode() {
			// Cells with swapped indices, such as (2,5) and (5,2), share a hash; equals still
			// tells them apart.
			return col ^ row;
		}

		@Override
		public boolean equals(Object o) {
			return col == ((GridCell) o).col && row == ((GridCell) o).row;
		}
	}

	/**
	 * Visits cols times rows cells: cols steps along row for each of rows steps along col,
	 * starting at origin. E.g. cols 3 and rows 2 visit (c,r), (c,r+1), (c,r+2), (c+1,r),
	 * (c+1,r+1), (c+1,r+2).
	 */
	private class CellIterator {

		public GridCell origin;
		public int cols;
		public int rows;
		private GridCell current;
		private int colIndex = -1;
		private int rowIndex = -1;

		/**
		 * The first call positions at origin; each later call moves one cell and returns false
		 * once all rows steps along col are done.
		 */
		public boolean advance() {
			if (colIndex == -1) {
				colIndex = cols;
				rowIndex = rows;
				current = new GridCell(origin.col, origin.row);
			} else {
				colIndex--;

				if (colIndex > 0) {
					current.row++;
				} else {
					colIndex = cols;
					rowIndex--;
					current.row = origin.row;
					current.col++;

					if (rowIndex <= 0) {
						return false;
					}
				}
			}

			return true;
		}

		// The returned cell is modified by later calls to advance()
		public GridCell currentCell() {
			return current;
		}
	}

	GridIndex(double cellSize) {
		this(cellSize, null);
	}

	GridIndex(final double cellSize, final DynamicArray<Poi> initial) {

		this.cellSize = cellSize;

		cells = new HashMap<GridCell, DynamicArray<Poi>>();

		if (initial != null) {

			for (Poi poi : initial) {
				this.add(poi);
			}
		}
	}

	public void setCellSize(double cellSize) {
		// Changing the size with cells present would leave POIs in cells of the old size, hence
		// the assertion.
		assert (cells.size() == 0);
		this.cellSize = cellSize;
	}

	/**
	 * Takes the first pooled list, or a new one when none is pooled.
	 */
	private DynamicArray<Poi> acquireList() {
		DynamicArray<Poi> list;
		if (freeLists.size() > 0) {
			list = freeLists.elementAt(0);
			freeLists.removeAt(0);
		} else {
			list = new DynamicArray<Poi>();
		}
		return list;
	}

	/**
	 * Add a point.
	 * 
	 */
	public void add(Poi poi) {

		// The cell comes from the anchor's current position; if the anchor moves afterwards,
		// remove looks in the new cell and leaves the POI where it was.
		GridCell cell = cellOf(poi.getAnchor().getPoint().getLatitude(), poi.getAnchor().getPoint().getLongitude());

		DynamicArray<Poi> poiInt = cells.get(cell);

		if (poiInt == null) {
			poiInt = acquireList();
			cells.put(cell, poiInt);
		}

		poiInt.append(poi);
	}

	/**
	 * Remove a point.
	 * 
	 */
	public void remove(Poi poi) {

		GridCell cell = cellOf(poi.getAnchor().getPoint().getLatitude(), poi.getAnchor().getPoint().getLongitude());

		DynamicArray<Poi> poiInt = cells.get(cell);

		if (poiInt != null) {
			// The emptied list stays in the map until clear.
			poiInt.removeValue(poi);
		}
	}

	/**
	 * Sum of absolute latitude and longitude differences, not a distance in metres. E.g. (10, 20)
	 * and (10.3, 20.4) give 0.7.
	 */
	public static double distance(Coordinate p1, Coordinate p2) {

		return Math.abs(p1.getLatitude() - p2.getLatitude()) + Math.abs(p1.getLongitude() - p2.getLongitude());
	}
	
	/**
	 * Same as findNearest without the type filter; the radius is in the units of distance.
	 */
	public Feature nearestAround(final Poi src, double meters) {
		return findNearest(src, meters, false);
	}

	/**
	 * Find the nearest POI to src within meters.
	 * 
	 */
	public Poi findNearest(final Poi src, double meters, boolean sameTypeOnly) {

		// Scans every POI in the cells covering the square window around src and skips src itself
		// by identity. A candidate must be at most meters away by distance, and on ties the first
		// one found is kept.
		Poi nearest = null;

		if (src != null) {
			Coordinate pointSrc = src.getAnchor().getPoint();
			
			CellIterator iter = cellsAround(pointSrc, meters);

			double nearestDist = Double.MAX_VALUE;

			while (iter.advance()) {
				GridCell nextCell = iter.currentCell();
				DynamicArray<Poi> cellPois = cells.get(nextCell);
				if (cellPois != null) {
					for (final Poi cellPoi : cellPois) {
						if (src != cellPoi && (!sameTypeOnly || (src.getCategory() == cellPoi.getCategory()))) {
							final double dist = distance(pointSrc, cellPoi.getAnchor().getPoint());
							if (dist < nearestDist && dist <= meters) {
								nearest = cellPoi;
								nearestDist = dist;
							}
						}
					}
				}
			}
		}

		return nearest;
	}

	// Determine set of cells around the given point.
	private CellIterator cellsAround(Coordinate src, double meters) {

		CellIterator iter = new CellIterator();

		if (src != null) {
			double latCntr = src.getLatitude();
			double lonCntr = src.getLongitude();

			// These bounds only set the span; origin uses the raw lower corner.
			double minLat = GeoMath2.toPositiveLatitude(latCntr - meters);
			double maxLat = GeoMath2.toPositiveLatitude(latCntr + meters);
			double minLon = GeoMath2.toPositiveLongitude(lonCntr - meters);
			double maxLon = GeoMath2.toPositiveLongitude(lonCntr + meters);

			// cellOf takes plain coordinates and shifts them itself
			iter.origin = cellOf(latCntr - meters, lonCntr - meters);
			// Spans are capped at the whole globe. One extra cell covers a window that does not
			// start on a cell boundary. E.g. cellSize 0.5 and meters 0.5 give a span of 1.0, so
			// 3 columns and 3 rows.
			iter.cols = (int) Math.ceil(Math.min(360, maxLon - minLon) / cellSize) + 1;
			iter.rows = (int) Math.ceil(Math.min(180, maxLat - minLat) / cellSize) + 1;

			assert (iter.origin.col >= 0);
			assert (iter.origin.row >= 0);
		}

		return iter;
	}

	private GridCell cellOf(double lat, double lon) {

		GridCell result = new GridCell();

		double latGeo = GeoMath2.toPositiveLatitude(lat);
		double lonGeo = GeoMath2.toPositiveLongitude(lon);

		// E.g. cellSize 0.5 and latitude 10.7 give col 21.
		result.col = (int) Math.floor(latGeo / cellSize);
		result.row = (int) Math.floor(lonGeo / cellSize);

		// Negative results are clamped to cell 0.
		if (result.col < 0)
			result.col = 0;	

		if (result.row < 0)
			result.row = 0;

		return result;
	}

	/**
	 * Return all POI in index.
	 * 
	 */
	public DynamicArray<Poi> getAll() {

		// The result list may be a recycled one from freeLists; the index does not hold it.
		DynamicArray<Poi> all = acquireList();

		for (DynamicArray<Poi> cellVals : cells.values()) {
			for (Poi poi : cellVals) {
				all.append(poi);
			}
		}

		return all;
	}

	/**
	 * Reset the index, keeping the cell lists for reuse.
	 * 
	 */
	public void clear() {

		for (DynamicArray<Poi> valLst : cells.values()) {
			if (valLst != null) {
				valLst.reset();
				// Lists are emptied and pooled before the map is cleared, so the next add reuses
				// them for new cells.
				freeLists.append(valLst);
			}
		}

		cells.clear();
	}

	/**
	 * Linear form of findNearest over any collection; src is skipped by id equality rather than
	 * identity.
	 */
	public static Poi nearestOf(final Poi src, Iterable<Poi> pois, double meters, boolean sameTypeOnly) {

		Poi nearest = null;

		Double nearestDist = Double.MAX_VALUE;

		if ((src != null) && (pois != null)) {
			for (Poi poi : pois) {
				if (!src.getId().equals(poi.getId())) {
					if (!sameTypeOnly || (src.getCategory() == poi.getCategory())) {
						double dist = GridIndex.distance(src.getAnchor().getPoint(), poi.getAnchor().getPoint());
						if (dist < nearestDist && dist <= meters) {
							nearestDist = dist;
							nearest = poi;
						}
					}
				}
			}
		}

		return nearest;
	}
}
