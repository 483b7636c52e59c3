/*
 * Builds one spatial index from overlay files. Each file is loaded through LoaderRegistry; readers
 * that are already indexes are kept as they are, and all other readers are combined into one
 * HashedSpatialIndex with the given options. Exactly one index must result, so an empty file list,
 * several prebuilt indexes, or a prebuilt index mixed with plain sources all throw.
 */
package shared.onyx.airspace.model;

import shared.onyx.geo.Projection;
import shared.onyx.airspace.loader.LoaderRegistry;
import shared.onyx.airspace.loader.AirspaceSource;
import shared.onyx.util.DynamicArray;

public class OverlayLoader
{
	public static SpatialIndex loadOverlay(String[] files, HashedSpatialIndex.RangeOptions options) throws Exception
	{
		DynamicArray<SpatialIndex> spatial = new DynamicArray();
		DynamicArray<AirspaceSource> normal = new DynamicArray();

		for (String file : files)
		{
			AirspaceSource reader = LoaderRegistry.load(file, Projection.NONE,false);

			if( reader == null )
			{
				// A file with no reader aborts the whole load.
				throw new Exception("Creating overlay reader for file \""+file+"\" failed!");
			}

			if( reader instanceof SpatialIndex )
			{
				spatial.append((SpatialIndex)reader);
			}
			else
			{
				normal.append(reader);
			}
		}

		if( normal.size() > 0 )
		{
			spatial.append(new HashedSpatialIndex(normal.toArray(new AirspaceSource[normal.size()]),options));
		}

		if( spatial.size() != 1 )
		{
			throw new Exception("Multi overlay sources need to be implemented!");
		}

		return spatial.elementAt(0);
	}
}
