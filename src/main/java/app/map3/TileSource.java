/*
 * Turns a comma-separated tile source spec into a source that builds tile URLs and file names.
 * create splits the spec and uses checkType to pick an implementation, falling back to
 * DefaultTileSource.
 */
package app.map3;

import shared.onyx.util.StringUtil;
import fendelor.map.atlas.MapDescriptor;

abstract public class TileSource {

	public abstract String getTileUrl(String baseUrl, int col, int row, boolean setApeMapExtension);

    public abstract String getTileFileName(int col, int row);

	

    public static TileSource create(MapDescriptor f_map, String tileSource) throws Exception {
        
        // Splits into at most 99 parts.
        String[] tileSourceparts = StringUtil.splitLimited(tileSource, ',', 99);
        
        // A spec like "OSM,cache/,2" gives an OsmTileSource with base path "cache/" and version 2.
        // Parts beyond the third are ignored.
        if (checkType("OSM", tileSourceparts, 3)) {
            // A non-numeric version makes Integer.valueOf throw NumberFormatException.
            return new OsmTileSource(f_map, tileSourceparts[1], Integer.valueOf(tileSourceparts[2]));
        }

        return new DefaultTileSource(f_map);
    }

    private static boolean checkType(String type, String[] parts, int min_params) throws Exception {
        // is this the right type?
        if (parts.length < 1)
            return false;

        if (!type.equals(parts[0]))
            return false;

        // pre-check parameters
        if (parts.length < min_params)
            throw new Exception("checkType: " + type + " Not enought parameters passed! expected: " + min_params + " actual: " + parts.length);

        return true;
    }
}
