/*
 * Builds tile URLs for maps laid out in nested group folders. The group size and the fallback base
 * URL come from the map descriptor's info when the source is made. getTileFileName gives no file
 * name, so only the URL form is usable from this source.
 */
package app.map3;

import fendelor.map.atlas.MapDescriptor;

public class DefaultTileSource extends TileSource {

    private int groupSize;
    private String baseUrl;

    public DefaultTileSource(MapDescriptor f_map) {
        groupSize = f_map.getInfo().tiledDelimiter;
        baseUrl = f_map.getInfo().path;
    }

    @Override
    public String getTileUrl(String f_baseUrl, int x, int y, boolean setApeMapExtension) {
        StringBuffer b = new StringBuffer();
        // Outer folders span five groups. With groupSize 10, tile (123, 47) gives
        // "base/2_0/12_4/map_123_47".
        int tsize = groupSize * 5;
        int gsize = groupSize;

        // A null base falls back to the map's own path, so callers may omit it.
        if (f_baseUrl == null)
            f_baseUrl = baseUrl;

        b.append(f_baseUrl);
        if (!f_baseUrl.endsWith("/"))
            b.append("/");

        // A group size of zero drops both folder levels, leaving a flat "base/map_x_y".
        if (tsize != 0) {
            b.append((x / tsize) + "_" + (y / tsize) + "/");
            b.append((x / gsize) + "_" + (y / gsize) + "/");
        }
        b.append("map_");
        b.append(x);
        b.append("_");
        b.append(y);

        if (setApeMapExtension)
            b.append(".npg");

        return b.toString();
    }

    @Override
    public String getTileFileName(int col, int row) {
        return null;
    }

}
