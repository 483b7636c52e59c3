/*
 * Bucket for one tile: its id (-1 until set) and its features.
 */
package shared.onyx.airspace.model;

import shared.onyx.util.DynamicArray;

public class IndexCell
{
	public long cellKey = -1;
	public DynamicArray<AirspaceFeature> items = new DynamicArray<AirspaceFeature>(4);
}
