/*
 * Serves map tiles and metadata from an MBTiles database for the archive-path layer. Layers come
 * from a shared cache whose factory opens the database through the DatabaseOpener carried as the
 * path's owner. The constructor loads the metadata table and the zoom range, after which readTile
 * answers single-tile queries. loadTile turns a path shaped like base/zoom/column/row.ext into
 * such a query and attaches the bytes to a ConnectionStream.
 */
package shared.onyx.m.tiles;

import java.util.Hashtable;

import shared.onyx.util.Mapper;
import shared.onyx.util.PropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.Refreshable;
import shared.onyx.file.ReaderCache;
import shared.onyx.file.FileTask;
import shared.onyx.file.ConnectionStream;
import shared.onyx.m.pack.ArchivePath;
import shared.onyx.airspace.AirspaceTag;
import shared.onyx.db.ColumnIndex;
import shared.onyx.db.Database;
import shared.onyx.db.DatabaseOpener;
import shared.onyx.db.RowCursor;
import shared.onyx.geo.BoundingBox;

public class MbtilesLayer extends AirspaceTag implements Refreshable {

	public enum LayerType {
		Baselayer,
		Overlay
	}

	/**
	 * The path's owner must be a DatabaseOpener, so callers set it before the lookup, as loadTile
	 * does.
	 */
	private static ReaderCache<MbtilesLayer> cache = new ReaderCache<MbtilesLayer>(new Mapper<ArchivePath, MbtilesLayer>() {
		@Override
        public MbtilesLayer map(ArchivePath path) {
			return new MbtilesLayer((DatabaseOpener) path.getOwner(),path.getBase());
		}});

	private Hashtable<String,String> metadata;
	private BoundingBox bounds;
	
	/**
	 * Column positions are resolved from query cursors; zoom_level and tile_data are resolved in
	 * findZoomLimit, and readTile reuses tile_data.
	 */
	private ColumnIndex nameColumn = new ColumnIndex("name");
	private ColumnIndex valueColumn = new ColumnIndex("value");
	private ColumnIndex zoomColumn = new ColumnIndex("zoom_level");
	private ColumnIndex tileDataColumn = new ColumnIndex("tile_data");
	
	private Database database = null;	
	private String filePath;
	private int maxZoom;
	private int minZoom;

	/**
	 * Any failure closes the partly opened database and is rethrown unchecked; an empty tiles
	 * table also fails construction.
	 */
	public MbtilesLayer(DatabaseOpener opener, String filePath) {
		try {
			this.database = opener.open(filePath, false);
			this.filePath = filePath;
			
			loadMetadata(this.database);
			this.maxZoom = findZoomLimit(this.database,true);
			this.minZoom = findZoomLimit(this.database,false);
			
		} catch(Exception ex) {
			if (this.database != null) try { this.database.close(); } catch(Exception nex) { ; }
			throw new RuntimeException(ex.getMessage(),ex);
		}
	}

	public String getName() {
		return metadata.get("name");
	}

	/**
	 * Only a type of overlay, in any case, gives Overlay; a missing or different value gives
	 * Baselayer.
	 */
	public LayerType getType() {
		String value = metadata.get("type");
		if (value != null) {
			if (value.equalsIgnoreCase("overlay")) return LayerType.Overlay;
		}
		return LayerType.Baselayer;
	}

	public String getFormat() {
		return metadata.get("format");
	}
	
	/**
	 * Parsed lazily from the bounds entry as four comma-separated numbers in stored order, then
	 * kept. A missing entry returns null on each call, while fewer than four parts or non-numeric
	 * parts throw.
	 */
	public BoundingBox getBounds() {
		if (this.bounds != null) return this.bounds;
		String boundsValue = metadata.get("bounds");
		if (boundsValue == null) return null;
		
		String[] parts = StringUtil.splitLimited(boundsValue, ',', 4);
		this.bounds = new BoundingBox(
				Double.valueOf(parts[0]),
				Double.valueOf(parts[1]),
				Double.valueOf(parts[2]),
				Double.valueOf(parts[3]));
		
		return this.bounds;
	}

	public int getMinZoom() {
		return this.minZoom;
	}
	
	public int getMaxZoom() {
		return this.maxZoom;
	}
	
	/**
	 * Besides metadata-derived values it adds a fixed url, tile size and encryption mode;
	 * boundingBox appears only when bounds exist, and alphaBlending only for overlays.
	 */
	public PropertyMap toMetadata() {
		PropertyMap result = new PropertyMap();
		result.put("name", getName());
		result.put("minzoom", getMinZoom());
		result.put("maxzoom", getMaxZoom());
		result.put("url", "/"); 
		result.put("tilesize", "256");
		result.put("file", filePath);
		result.put("encryptionMode", "6");
		
		BoundingBox bounds = getBounds();
		if (bounds != null) {
			result.put("boundingBox", bounds.toString());
		}
		if (isOverlay()) {
			result.put("alphaBlending", "x=128");
		}
		
		result.put("overlay", isOverlay() ? "true" : "false");
		return result;
	}

	/**
	 * Only png layers can be overlays; then an overlay type, or a name or file path containing
	 * overlay in any case, is enough.
	 */
	public boolean isOverlay() {
		if ("png".equals(getFormat())) {
			if (getType() == LayerType.Overlay) return true;
			if (getName() != null && getName().toLowerCase().contains("overlay")) return true;
			if (filePath != null && filePath.toLowerCase().contains("overlay")) return true;
		}
		return false;
	}

	/**
	 * The query is built from ints only, with the row flipped first; null means no stored tile.
	 * The tile_data index comes from the constructor's select * on the same table.
	 */
	public byte[] readTile(int zoom, int col, int row) {
		
		String queryText = "select * from tiles WHERE zoom_level=" + zoom + " AND tile_column=" + col + " AND tile_row=" + flipRow(zoom,row);
		RowCursor cursor = null;
		try {
			cursor = this.database.query(queryText);
			if (!cursor.moveToNext()) return null;
			
			return cursor.getBlob(this.tileDataColumn.getIndex());
			
		} finally {
			if (cursor != null) cursor.close();
		}
	}

	/**
	 * Removes the cache entry under the file path before closing, so a later lookup opens the
	 * database again.
	 */
	@Override
	public void refresh() {
		if (this.database != null) {
			cache.remove(this.filePath);
			this.database.close();
		}
	}

	public static boolean isMbtiles(ArchivePath path) {
		return path.getType() == ArchivePath.ArchiveType.MBTILES;
	}

	/**
	 * Expects the folder to be extension/zoom/column and the file name to be the row plus an
	 * extension. For example, base.mbtiles/5/10/7.png gives zoom 5, column 10 and row 7, which is
	 * queried as row 24. Non-numeric parts throw NumberFormatException.
	 */
	public static ConnectionStream loadTile(DatabaseOpener opener, ArchivePath path, boolean preserve, ConnectionStream stream) {
		
		if (stream == null) stream = new ConnectionStream();
		
		String folder = path.getFolder();
		String leaf = path.getFileName();
		
		String[] folderParts = StringUtil.splitLimited(folder,'/',3);
		int zoom = Integer.valueOf(folderParts[1]);
		int col = Integer.valueOf(folderParts[2]);
		int row = Integer.valueOf(FileTask.removeExtension(leaf));
		
		// setOwner changes the path itself so the cache factory can open the database with this
		// opener.
		MbtilesLayer mbtiles = cache.get(path.setOwner(opener));
		byte[] bs = mbtiles.readTile(zoom, col, row);
		if (bs != null) {
			stream.attachBytes(bs);
			
		} else {
			// A missing tile leaves the stream with no source and length -1.
			stream.setSource(null, -1);
		}
		
		return stream;
	}

	/**
	 * Loads every name/value row into a fresh table; a later row with the same name replaces the
	 * earlier one.
	 */
	private void loadMetadata(Database database) throws Exception {
		RowCursor cursor = null;
		try {
			cursor = database.query("select * from metadata");
			this.nameColumn.resolve(database, cursor);
			this.valueColumn.resolve(database, cursor);
			
			this.metadata = new Hashtable<String,String>();
			while (cursor.moveToNext()) {
				String name = cursor.getString(this.nameColumn.getIndex());
				String value = cursor.getString(this.valueColumn.getIndex());
				this.metadata.put(name, value);
			}			
		} finally {
			if (cursor != null) cursor.close();
		}
	}
	
	/**
	 * With reverse set, the descending sort yields the highest zoom, otherwise the lowest.
	 */
	private int findZoomLimit(Database database, boolean reverse) throws Exception {
		String queryText = "select * from tiles ORDER BY zoom_level " + (reverse ? "DESC" : "ASC") + " LIMIT 1";

		RowCursor cursor = null;
		try {
			cursor = database.query(queryText);
			this.zoomColumn.resolve(database, cursor);
			this.tileDataColumn.resolve(database, cursor);
			
			if (!cursor.moveToNext()) throw new RuntimeException("No data when selecting tiles.'" + queryText + "'");
	
			return cursor.getInt(this.zoomColumn.getIndex());
			
		} finally {
			if (cursor != null) cursor.close();
		}
	}
	
	/**
	 * MBTiles counts rows from the bottom, so row r at zoom z becomes 2^z - r - 1: zoom 3, row 2
	 * gives 8 - 2 - 1 = 5.
	 */
	private static int flipRow(int zoom, int row) {
		// mirrors the row index vertically for the given zoom level
		int offset = (int)Math.pow(2, zoom) - row - 1;
		return offset;
	}
	
	public static void clearCache() {
		cache.closeAll();
	}	
}
