/*
 * Grid index of airspace features by tile level. The constructor drains all sources, optionally
 * drops duplicates, and for each level in range puts every feature into hash-table cells keyed by
 * tile id. A feature is added to the cell of each vertex and to each cell a long edge crosses, and
 * an area is also added to the cells enclosed by its outline. queryCells looks up the cells
 * covering a latitude/longitude box at one level. The lastCellIds and pendingIds buffers are
 * instance fields reused by every indexShape call.
 */
package shared.onyx.airspace.model;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

import shared.onyx.geo.TileResult;
import shared.onyx.geo.TileScheme;
import shared.onyx.geo.Waypoint;
import shared.onyx.airspace.loader.AirspaceSources;
import shared.onyx.airspace.loader.AirspaceSource;
import shared.onyx.util.DynamicArray;

public class HashedSpatialIndex implements SpatialIndex
{
	/**
	 * Inclusive integer range of levels.
	 */
	public static class IntRange
	{
		private int low, high;

		public IntRange(int low, int high)
		{
			this.low = low;
			this.high = high;
		}

		public boolean contains(int level)
		{
			return ( low <= level && level <= high );
		}

		public int getLow()
		{
			return low;
		}
	}

	/**
	 * enabled turns on dedupe, and range limits which levels are built; null options build every
	 * level without dedupe.
	 */
	public static class RangeOptions
	{
		private boolean enabled;
		private IntRange range;

		public RangeOptions(){}

		public RangeOptions(boolean enabled, IntRange range)
		{
			this.enabled = enabled;
			this.range = range;
		}

		public IntRange getRange()
		{
			return range;
		}
	}

	/**
	 * One cell table per tile size; a slot stays null until that level is built or queried.
	 */
	private Hashtable[] cells = new Hashtable[TileScheme.TILE_SIZES.length];
	final DynamicArray<Long> lastCellIds = new DynamicArray<Long>();
	final DynamicArray<Long> pendingIds = new DynamicArray<Long>();

	private DynamicArray<AirspaceFeature> shapes;

	public HashedSpatialIndex(AirspaceSource[] sources, RangeOptions options) throws Exception
	{
		DynamicArray<AirspaceFeature> shapes = AirspaceSources.drainAll(sources,null);

		if( options != null && options.enabled )
		{
			shapes = dedupe(shapes);
		}

		System.currentTimeMillis();

		for (int level=0;level<cells.length;level++)
		{
			// Levels outside the range are skipped, so they have no cells until a query installs
			// an empty table.
			if( options == null || options.range == null || options.range.contains(level) )
			{
				buildLevel(level,shapes);
			}
		}

		System.currentTimeMillis();

		this.shapes = shapes;
	}

	@Override
	public IndexCell[] queryCells(int level, double minLat, double maxLat, double minLon, double maxLon)
	{
		Hashtable<Long, IndexCell> levelCells = cells[level];

		// Querying a level that was never built installs an empty table, so the query finds no
		// cells.
		if( levelCells == null )
		{
			levelCells = new Hashtable<Long, IndexCell>();
			cells[level] = levelCells;
		}

		TileResult tiles = new TileResult();
		TileScheme.fillTiles(level, minLat, maxLat, minLon, maxLon, tiles);

		int startIndex = 0;
		int len = tiles.tileIds.length;
		// Each tile id starts a run of spanCount+1 consecutive ids; with spanCount 2 and ids
		// [10,20], the query looks up 10,11,12,20,21,22 in an array of 6. Found cells fill the
		// array from the front and the rest stay null.
		IndexCell[] cells = new IndexCell[(tiles.spanCount + 1) * len];
		for (int i = 0; i < len; i++)
		{
			long cellId = tiles.tileIds[i];
			long endId = cellId + tiles.spanCount;
			while (cellId <= endId)
			{
				IndexCell cell = levelCells.get(cellId);
				if( cell != null )
				{
					cells[startIndex++] = cell;
				}
				cellId++;
			}
		}
		return cells;
	}

	protected void buildLevel(int level, DynamicArray<AirspaceFeature> shapes) throws Exception
	{
		Hashtable<Long,IndexCell> cellMap = new Hashtable<Long,IndexCell>();
		this.cells[level] = cellMap;

		int len = shapes.size();

		Object[] backing = shapes.getBackingArray();
		for(int i=0;i<len;i++)
		{
			AirspaceFeature shape = (AirspaceFeature)backing[i];

			// no labels at non-zero levels.
			if( level <= 0 || !(shape instanceof AirspaceLabel) )
			{
				Waypoint[] points = shape.getPoints();
				// A feature without points aborts the whole build.
				if( points == null ) throw new Exception("No Points? "+shape);

				indexShape(cellMap,level,shape,points);
			}
		}
	}

	private void indexShape(Hashtable cellMap, int level, AirspaceFeature shape, Waypoint[] points)
	{
		boolean area = shape instanceof AirspaceArea;

		if( area )
		{
			// The outline cells of each area are collected afresh for fillGaps.
			lastCellIds.clear();
		}

		double blockSize = TileScheme.TILE_SIZES[level];
		// pending holds the cell last added, so consecutive vertices in the same cell are not
		// added twice.
		long pending = -1;
		double lastLa = 0;
		double lastLo = 0;

		for(int i=0;i<points.length;i++)
		{
			Waypoint point = points[i];

			double currentLa = point.position.getLatitude();
			double currentLo = point.position.getLongitude();

			long cellId = TileScheme.tileId(level, currentLa, currentLo);

			if( cellId != pending )
			{
				boolean first = ( i == 0 );

				if (area)
				{
					lastCellIds.add(cellId);
				}

				// first is true only for vertex 0, which lets addToCell append even when the cell
				// already holds an equal feature.
				addToCell(cellMap, cellId, shape, first);

				if( i > 0 )
				{
					double deltaLa = currentLa - lastLa;
					double deltaLo = currentLo - lastLo;

					double dist = Math.sqrt(deltaLa * deltaLa + deltaLo * deltaLo);

					// Edge length is a plain Euclidean distance in degrees and is compared with
					// the tile size.
					if( dist > blockSize)
					{
						// walk long edges in cell-sized steps so every crossed cell gets the shape
						double stepLength = blockSize;

						double part1 = deltaLa / dist;
						double part2 = deltaLo / dist;

						// Sampling stops half a step short of the endpoint, whose own cell is
						// added with the next vertex; for blockSize 1 and dist 3.2, space is 2.7
						// and samples fall at 1 and 2.
						double space = dist - (stepLength/2);

						for
						(
							double step0 = stepLength;
							step0 < space;
							step0 += stepLength
						)
						{
							double atLa = lastLa + (part1 * step0);
							double atLo = lastLo + (part2 * step0);
							long aid = TileScheme.tileId(level, atLa, atLo);
							if( aid != cellId )
							{
								cellId = aid;
								if (area)
								{
									lastCellIds.add(aid);
								}
								addToCell(cellMap, aid, shape, false);
							}
						}
						// After a walk, pending is the last crossed cell, so the next vertex is
						// compared against that cell.
						pending = cellId;
					}
					else pending = cellId;
				}
				else pending = cellId;
			}
			lastLa = currentLa;
			lastLo = currentLo;
		}

		if( area )
		{
			// add the cells enclosed by the outline
			TileScheme.fillGaps(lastCellIds, level, pendingIds);
			for (long cellId : pendingIds)
			{
				addToCell(cellMap,cellId,shape,false);
			}
		}
	}

	/**
	 * Creates the cell on first use; otherwise it appends the shape unless the cell already
	 * contains it, and the first flag bypasses that check.
	 */
	private static void addToCell(Hashtable<Long, IndexCell> cellMap, long cellId, AirspaceFeature shape, boolean first)
	{
		IndexCell cell = cellMap.get(cellId);
		if( cell == null )
		{
			cell = new IndexCell();
			cell.cellKey = cellId;
			cellMap.put(cellId,cell);
			cell.items.append(shape);
		}
		else if
		(
			first ||
			!cell.items.contains(shape)
		)
		{
			cell.items.append(shape);
		}
	}

	/// Removes duplicate features.
	private static DynamicArray<AirspaceFeature> dedupe(DynamicArray<AirspaceFeature> list)
	{
		Set unique = new HashSet();
		DynamicArray<AirspaceFeature> kept = new DynamicArray<AirspaceFeature>();
		int deduped = 0;
		for (Object shape : list)
		{
			if( !unique.contains(shape) || !hasSameOutline(kept, (AirspaceFeature)shape) )
			{
				unique.add(shape);
				kept.add((AirspaceFeature)shape);
			}
			else deduped++;
		}
		if( deduped > 0 )
		{
			list = kept;
			return list;
		}
		else
		{
			return list;
		}
	}

	/**
	 * Linear scan over the kept features.
	 */
	private static boolean hasSameOutline(DynamicArray<AirspaceFeature> kept, AirspaceFeature shape)
	{
		for (Object other : kept)
		{
			if( shape.equals(other) && samePoints(((AirspaceFeature)other).getPoints(), shape.getPoints()) ) return true;
		}
		return false;
	}

	private static boolean samePoints(Waypoint[] a, Waypoint[] b)
	{
		// Two null arrays match, but a null array never matches a non-null one; coordinates must
		// be exactly equal doubles.
		if( a == null || b == null ) return a == b;
		if( a.length != b.length ) return false;
		for (int i=0;i<a.length;i++)
		{
			if( a[i].position.getLatitude() != b[i].position.getLatitude()
				|| a[i].position.getLongitude() != b[i].position.getLongitude() ) return false;
		}
		return true;
	}
}
