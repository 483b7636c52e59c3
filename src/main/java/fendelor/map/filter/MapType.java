/*
 * Map categories used by the filter; an AllMaps entry matches every requested category.
 */
package fendelor.map.filter;

public enum MapType {
		AllMaps,
		OfflineMaps,
		NetMaps,
		ApemapNetMaps;
		
}
