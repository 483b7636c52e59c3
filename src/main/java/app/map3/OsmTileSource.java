/*
 * Builds tile URLs in a version/column/row layout and local file names from a template. A URL is
 * the base URL, version, column and row joined with "/". The extension is added when asked and can
 * be changed with setExtension. File names come from formatting the basePath template with column,
 * row and version.
 */
package app.map3;

import shared.onyx.util.MessageTemplate;
import fendelor.map.atlas.MapDescriptor;

public class OsmTileSource extends TileSource {

    private MessageTemplate tileStore;
    private String basePath;
    private int version;
    private String extension = ".npg";

    public OsmTileSource(MapDescriptor f_map, String basePath, int version) {
        this.version = version;
        this.basePath = basePath;
        this.tileStore = new MessageTemplate(basePath);
    }

    private void appendTileUrl(StringBuffer buf, String baseUrl, int col, int row, boolean setApeMapExtension) {
        // The base URL is appended unchanged, so it must end with its own separator. For base
        // "tiles/", version 3, column 10 and row 20, the URL is "tiles/3/10/20.npg".
        buf.append(baseUrl);
        buf.append(version);
        buf.append("/");
        buf.append(col);
        buf.append("/");
        buf.append(row);
        if (setApeMapExtension)
            buf.append(extension);
    }

    public OsmTileSource setExtension(String extension) {
        // Returns this, so it can be chained right after the constructor.
        this.extension = extension;
        return this;
    }

    @Override
    public String getTileUrl(String baseUrl, int col, int row, boolean setApeMapExtension) {
        StringBuffer str = new StringBuffer();
        appendTileUrl(str, baseUrl, col, row, setApeMapExtension);
        return str.toString();
    }

    @Override
    public String getTileFileName(int col, int row) {
        // The template receives column, row and version, in that order.
        return this.tileStore.format(col, row, this.version);
    }

    public int getVersion() {
        return this.version;
    }
}
