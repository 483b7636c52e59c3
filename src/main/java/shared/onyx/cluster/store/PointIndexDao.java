/*
 * Stores map points (Poi and PoiCluster) in a SQL point-index table, keeps a phoneme table of
 * normalized names for search, and decodes points packed into per-level blob-cache tables.
 * Construction creates the schema and then probes for the blob cache. Saves go from
 * savePointRecursive to writePoint, which builds ContentValues from the point's change flags and
 * picks update or insert from its persisted flag. Reads build SELECTs over the column arrays in
 * SchemaTables and pass the cursor to readPointsInto, which picks the full or compact row reader.
 * Those readers use fixed offsets from database.columnBase(), so the order of the column arrays is
 * a contract shared by queries and readers.
 */
package shared.onyx.cluster.store;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.IOException;
import java.sql.SQLException;
import java.util.HashSet;
import java.util.UUID;

import shared.onyx.db.ContentValues;
import shared.onyx.db.Database;
import shared.onyx.db.RowCursor;
import shared.onyx.db.SqlBuilder;
import shared.onyx.geo.BoundingBox;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.TileResult;
import shared.onyx.geo.TileScheme;
import shared.onyx.poi.Anchor;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.cluster.PoiStore;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.NameSimilarity;

/**
 * Point-index data access on top of SchemeUpgrader, whose applyStep and loadPois it overrides; the
 * database field it uses is handed to that base class by the constructor.
 */
public class PointIndexDao extends SchemeUpgrader {

    /**
     * Set only by checkBlobCache, which runs once in the constructor; blob-cache tables created
     * later are not noticed by this instance.
     */
    boolean blobCacheReady;

    public PointIndexDao(Database database) {
        super(database);
        // Schema creation runs before the blob-cache probe. Both return early when the database is
        // null or closed, so a DAO built on a closed database reports no blob cache.
        createTables(false);
        checkBlobCache();
    }

    @Override
    protected boolean isDatabaseReady() {
        // Any exception from isOpen counts as not ready, so methods that guard on this return
        // empty or null results instead of failing.
        boolean isOpen = false;
        try {
            if (database != null && database.isOpen()) {
                isOpen = true;
            }
        } catch (Exception e) {
        }
        return isOpen;
    }

    @Override
    public void createTables(boolean dropTables) {
        if (!isDatabaseReady()) {
            return;
        }
        database.flush();
        boolean created = false;
        // With dropTables, the meta, phoneme and point tables are removed and createPointIndexes
        // drops the indexes. A failure here is printed and table creation below still runs.
        if (dropTables) {
            try {
                database.execute(SqlBuilder.dropTable(SchemaTables.MetaTable.TABLE_NAME, true));
                database.execute(SqlBuilder.dropTable(SchemaTables.PhonemeTable.TABLE_NAME, true));
                database.execute(SqlBuilder.dropTable(SchemaTables.PointTable.TABLE_PREFIX, true));
                createPointIndexes();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        try {
            String sql = SqlBuilder.createTable(SchemaTables.MetaTable.TABLE_NAME, SchemaTables.MetaTable.metaColumns, SchemaTables.MetaTable.metaColumnTypes, false);
            database.execute(sql);
            // The meta table gets a version row with value 2. created becomes true only after this
            // insert succeeds, so a failure in the meta steps leaves the database file alone.
            database.execute(SqlBuilder.insert(SchemaTables.MetaTable.TABLE_NAME, SchemaTables.MetaTable.metaColumns, new Object[]{2}));
            created = true;
            sql = SqlBuilder.createTable(SchemaTables.PointTable.TABLE_PREFIX, SchemaTables.PointTable.allColumns, SchemaTables.PointTable.allColumnTypes, true);
            database.execute(sql);
            sql = SqlBuilder.createTable(SchemaTables.PhonemeTable.TABLE_NAME, SchemaTables.PhonemeTable.phonemeColumns, SchemaTables.PhonemeTable.phonemeColumnTypes, false, true);
            database.execute(sql);
            createSearchIndexes();
        } catch (Throwable t) {
            if (created) {
                database.refresh();
                new File(database.getPath()).delete();
            }
        }
        // Runs on every call that finds the database ready, whether creation succeeded or not.
        database.setWriteAhead(true);
    }

    private void checkBlobCache() {
        blobCacheReady = false;
        if (!isDatabaseReady()) {
            return;
        }
        try {
            // The query's rows are never read. Only whether execute throws decides the flag, so a
            // missing level-0 cache table leaves blobCacheReady false.
            database.execute("SELECT Category FROM tClusterBlobCache0 WHERE ClusterIndex = -2");
            blobCacheReady = true;
        } catch (Exception x) {
        }
    }

    /**
     * loadBlobCachePoints does not consult this flag itself.
     */
    public boolean hasBlobCache() {
        return blobCacheReady;
    }

    private static final String[] NO_COLUMNS = new String[0];

    /**
     * Full projection of the 23 pointColumns. That count is above the 20-column threshold, so
     * readPointsInto uses readPointRow.
     */
    private void appendPointSelect(StringBuilder sb) {
        appendSelectFrom(sb, SchemaTables.PointTable.TABLE_PREFIX);
    }

    private void appendSelectFrom(StringBuilder sb, String table) {
        appendSelectColumns(sb, table, SchemaTables.PointTable.pointColumns);
    }

    /**
     * Compact projection of the eight positionColumns from the point table. That count is below
     * the threshold, so rows go to readCompactPointRow.
     */
    private void appendPhonemeSelect(StringBuilder sb) {
        appendSelectColumns(sb, SchemaTables.PointTable.TABLE_PREFIX, SchemaTables.PointTable.PositionTable.positionColumns);
    }

    /**
     * Column names are joined by SqlBuilder.join. The caller appends any WHERE clause after the
     * FROM.
     */
    private void appendSelectColumns(StringBuilder sb, String table, String[] colums) {
        sb.append("SELECT ");
        SqlBuilder.join(sb, colums);
        sb.append(" FROM ").append(table);
    }

    /**
     * Reads the ChildIds blob of one row and decodes it with SqlBuilder.fromBytes. Any exception
     * while querying or decoding yields an empty set rather than null.
     */
    public HashSet<UUID> loadChildIds(UUID id) {
        HashSet<UUID> ids;
        String sql = "SELECT ChildIds FROM " + SchemaTables.PointTable.TABLE_PREFIX + " WHERE ID='" + id + "'";
        RowCursor cursor = null;
        try {
            try {
                cursor = database.query(sql);
                cursor.moveToNext();
                // The only selected column sits at columnBase()+1. The result of moveToNext is not
                // checked.
                ids = SqlBuilder.fromBytes(cursor.getBlob(database.columnBase() + 1));
            } finally {
                if (cursor != null) try {
                    // refresh runs in finally, after success and failure alike, and its own errors
                    // are discarded.
                    cursor.refresh();
                } catch (Exception x) {
                }
            }
        } catch (Exception x) {
            ids = new HashSet<UUID>();
        }
        return ids;
    }

    /**
     * Looks up one point by ID with the full projection and returns the first row read. It returns
     * null for a null id or a database that is not ready. Any exception is printed and also gives
     * null.
     */
    public Feature loadPoint(UUID id, PoiStore store) {
        if (id == null || !isDatabaseReady()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        appendPointSelect(sb);
        sb.append(" WHERE ").append("ID = '" + id.toString() + "';");
        String sql = sb.toString();
        RowCursor cursor = null;
        try {
            try {
                cursor = database.query(sql);
                // readPoints drops rows it cannot parse, so index 0 is the first row that parsed.
                Feature p = readPoints(cursor, store).get(0);
                return p;
            } finally {
                if (cursor != null) try {cursor.refresh();} catch (Exception x) {}
            }
        } catch (Exception x) {
            x.printStackTrace();
            return null;
        }
    }

    /**
     * Name search. The hint is normalized with NameSimilarity and matched against the phoneme
     * table joined to the point table on ID, and the results are compact points marked not loaded.
     * l is the result limit; l <= 0 drops both the limit and the centre, giving one unfiltered
     * pass.
     */
    public DynamicArray<Feature> searchPoints(String hint, int l, Coordinate searchCenter, PoiStore store) {
        DynamicArray<Feature> points = new DynamicArray<Feature>();
        if (l <= 0) {
            searchCenter = null;
        }
        if (isDatabaseReady()) {
            try {
                new DynamicArray<Feature>();
                // r is the size handed to BoundingBox. The first pass at 360 adds no box filter,
                // and r is divided by 8 after each pass.
                double r = 360;
                DynamicArray<Feature> bigPoints;
                do {
                    StringBuilder sb = new StringBuilder();
                    String table = SchemaTables.PhonemeTable.TABLE_NAME +
                            " JOIN " + SchemaTables.PointTable.TABLE_PREFIX + " USING(ID)";
                    appendSelectColumns(sb, table, SchemaTables.PointTable.PositionTable.positionColumns);
                    sb.append(" WHERE ");
                    String lookup = NameSimilarity.normalize(hint);
                    sb.append(SqlBuilder.match(SchemaTables.PhonemeTable.TABLE_NAME, lookup));
                    // The box filter is added only from the second pass on, centred on
                    // searchCenter.
                    if (searchCenter != null && r < 360) {
                        BoundingBox bbox = new BoundingBox(searchCenter, r);
                        sb.append(" AND ").append(SqlBuilder.rangeFilter(SchemaTables.PointTable.Column.latitude, SchemaTables.PointTable.Column.longitude, bbox));
                    }
                    if (l > 0) {
                        sb.append(" LIMIT " + l);
                    }
                    sb.append(";");
                    System.out.println("Search query: " + sb.toString());
                    // bigPoints keeps the previous, wider pass's results before points is
                    // refilled. On the first pass it is an empty copy.
                    bigPoints = (DynamicArray<Feature>) points.clone();
                    points.clear();
                    RowCursor cursor = database.query(sb.toString());
                    readPointsInto(cursor, points.cast(), store);
                    cursor.refresh();
                    r /= 8.0;
                } while (points.size() >= l && searchCenter != null && r > 0.01);
                // A narrower box returned fewer than l, so points is topped up from the last pass
                // that did fill the limit, skipping entries contains already finds. Example: l =
                // 10, the r = 45 pass returns 10 and the r = 5.625 pass returns 4, so up to 6
                // points from the wider pass follow the 4 nearby ones.
                if (points.size() < l) {
                    for  (Feature p : bigPoints) {
                        if (!points.contains(p)) {
                            points.append(p);
                            if (points.size() >= l) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception x) {
                // The exception is printed and points is returned as it stands, which after a
                // clear can be empty or partial.
                x.printStackTrace();
            }
        }
        return points;
    }

    @Override
    public DynamicArray<Poi> loadPois(PoiStore store) {

        // Loads every row of the point table with the full projection, so each returned point is
        // fully loaded. Errors are printed and the rows read so far are returned.
        DynamicArray<Poi> points = new DynamicArray<Poi>();
        StringBuilder sb = new StringBuilder();
        appendSelectColumns(sb, SchemaTables.PointTable.TABLE_PREFIX, SchemaTables.PointTable.pointColumns);
        RowCursor cursor = null;
        try {
            try {
                cursor = database.query(sb.toString());
                readPointsInto(cursor, points, store);
            } finally {
                if (cursor != null) try {
                    cursor.refresh();
                } catch (Exception x) {
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

        return points;

    }

    private Poi readPoint(DataInputStream in, PoiStore store) {
        // Decodes one record in this order: two longs forming the UUID, then latitude, longitude
        // and altitude as floats, a type byte, an int category, an int child count for CLUSTERED
        // only, and a modified-UTF name. The Poi is built only after every read, so an IOException
        // is printed and null is returned.
        Poi p = null;
        try
        {
            System.currentTimeMillis();
            long msb = in.readLong();
            long lsb = in.readLong();
            float lat = in.readFloat();
            float lng = in.readFloat();
            float alt = in.readFloat();
            Feature.MetaType type = Feature.MetaType.fromCode(in.readByte());
            int cat = in.readInt();
            // The child-count field is present only in clustered records. Skipping it for one
            // would shift every later field, and every record after it in the same blob.
            int childCount = (type == Feature.MetaType.CLUSTERED) ? in.readInt() : 0;
            String name = in.readUTF();
            System.currentTimeMillis();
            Coordinate coord = new Coordinate(lat, lng, alt);
            Anchor anchor = new Anchor(coord);
            UUID id = new UUID(msb, lsb);
            if (type == Feature.MetaType.DETAILED) {
                // The record carries no parent, timestamps, properties or source, so those stay
                // null and detailed points default to DataSource.ONLINE.
                p = new Poi(id, null, null, type, cat, name, null, anchor, Feature.DataSource.ONLINE, null);
            } else if (type == Feature.MetaType.CLUSTERED) {
                p = new PoiCluster(id, null, null, type, cat, name, null, childCount, null, anchor);
            }
            // Marked clean and persisted because it mirrors stored data. Loaded is false because
            // the full row has not been read.
            p.setDirty(false);
            p.setPersisted(true);
            p.setLoaded(false);
            p.setStore(store);
            System.currentTimeMillis();
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }
        return p;
    }

    /**
     * Loads points whose ClusterIndex column for this level matches one of the tile areas, built
     * by SqlBuilder.idsFilter and optionally restricted to categories, using the full projection.
     * It has no readiness check and catches nothing, so query errors reach the caller.
     */
    public void loadPointsByArea(DynamicArray<Poi> points, int level, DynamicArray<TileResult> areas, DynamicArray<Integer> categories, boolean phonemesOnly, PoiStore store) {
        StringBuilder sb = new StringBuilder();
        appendPointSelect(sb);
        // The column name is built from level, so level 3 filters on ClusterIndex3. Level must be
        // 0 to 9 to name an existing column.
        sb.append(" WHERE ").append(SqlBuilder.idsFilter("ClusterIndex" + level, areas));
        if (categories != null) {
            sb.append(" AND ").append(SqlBuilder.inFilter(SchemaTables.PointTable.Column.category, categories));
        }
        sb.append(";");
        String sql = sb.toString();
        RowCursor pairsCursor = database.query(sql);
        readPointsInto(pairsCursor, points, store);
        pairsCursor.refresh();
    }


    /**
     * Loads points inside bbox that hold a cluster index at this level. With phonemesOnly the
     * compact projection is used, so the points come back not loaded.
     */
    public void loadPointsByClusters(DynamicArray<Poi> points, int level, BoundingBox bbox, DynamicArray<Integer> categories, boolean phonemesOnly, PoiStore store) {
        StringBuilder sb = new StringBuilder();
        if (phonemesOnly) {
            appendPhonemeSelect(sb);
        } else {
            appendPointSelect(sb);
        }
        sb.append(" WHERE ");
        // -1 is the value resetClusterIndexes writes, so rows reset at this level are excluded.
        sb.append("(ClusterIndex" + level + ">-1) AND ");
        sb.append(SqlBuilder.rangeFilter(SchemaTables.PointTable.Column.latitude, SchemaTables.PointTable.Column.longitude, bbox));
        if (categories != null) {
            sb.append(" AND ").append(SqlBuilder.inFilter(SchemaTables.PointTable.Column.category, categories));
        }
        sb.append(";");
        String sql = sb.toString();
        RowCursor pairsCursor = database.query(sql);
        readPointsInto(pairsCursor, points, store);
        pairsCursor.refresh();
    }

    public void loadBlobCachePoints(DynamicArray<Poi> points, int level, long parent, DynamicArray<Integer> categories, PoiStore store) {
        // Reads the points stored for one parent cluster in the level's table
        // tClusterBlobCache<level>. Nothing happens for a null array or a database that is not
        // ready. Any exception is printed, and the points appended so far remain.
        if (points == null || !isDatabaseReady()) {
            return;
        }
        String table = "tClusterBlobCache" + level;
        try {
            StringBuilder sb = new StringBuilder();
            sb.append("SELECT ");
            sb.append("Blob");
            sb.append(" FROM ");
            sb.append(table);
            sb.append(" WHERE ");
            sb.append("ClusterIndex = " + parent);
            // For categories 3 and 7 the loop writes "IN (3,7," and deleteCharAt removes the
            // trailing comma, giving "IN (3,7)".
            if (categories != null) {
                sb.append(" AND ");
                sb.append(SchemaTables.PointTable.Column.category);
                sb.append(" IN (");
                for (int category : categories) {
                    sb.append(category + ",");
                }
                sb.deleteCharAt(sb.length()-1);
                sb.append(")");
            }
            System.currentTimeMillis();
            RowCursor cursor = database.query(sb.toString());
            try {
            while (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(database.columnBase() + 1);
                System.currentTimeMillis();
                // each blob holds a sequence of serialized points
                DataInputStream in = new DataInputStream(new ByteArrayInputStream(data));
                // Records follow one another with no count or separator. Each readPoint call must
                // consume exactly one record so that the next call starts on a record boundary.
                while (in.available() > 0) {
                    Poi p = readPoint(in, store);
                    if (p != null) {
                        points.append(p);
                    }
                }
            }
            } finally {
                // refresh is in finally so it also runs when decoding throws.
                cursor.refresh();
            }
            System.currentTimeMillis();
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Completes a point in place by reading its extraColumns, bound by ID, and passing the row to
     * fillPointFromRow. When no row matches, p is left unchanged.
     */
    public void refreshPoint(Feature p) {
        if (p == null || !isDatabaseReady()) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        appendSelectColumns(sb, SchemaTables.PointTable.TABLE_PREFIX, SchemaTables.PointTable.ExtraTable.extraColumns);
        sb.append(" WHERE ").append(SqlBuilder.bindArg(SchemaTables.PointTable.Column.id + " = ?", p.getId().toString()));
        RowCursor cursor = null;
        try {
            try {
                cursor = database.query(sb.toString());
                if (cursor.moveToNext()) {
                    fillPointFromRow(cursor, p);
                }
            } finally {
                if (cursor != null) try {cursor.refresh();} catch (Exception x) {}
            }
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    /**
     * Writes into the point table with every change check active, so only dirty points are written
     * and only their changed column groups.
     */
    public void savePointDefault(Feature p) throws IOException, SQLException {
        savePointRecursive(p, null, false, false);
    }

    /**
     * Writes p, and for clusters its descendants, into otherTable. With phonemesOnly every column
     * group is written, and an insert is done even for points already persisted.
     */
    @Override
    public void applyStep(Feature p, String otherTable, boolean phonemesOnly) throws IOException, SQLException {
        savePointRecursive(p, otherTable, false, phonemesOnly);
    }

    /**
     * Depth-first: a cluster's children are written before the cluster, and their own children
     * before them. Only Poi instances reach writePoint.
     */
    public void savePointRecursive(Feature point, String otherTable, boolean isDetailsTable, boolean phonemesOnly) throws IOException, SQLException {
        Feature p = point;
        if (p == null) {
            return;
        }
        if (p.getMetaType() == Feature.MetaType.CLUSTERED) {
            PoiCluster pp = (PoiCluster)p;
            if (pp.getChildren() != null) {
                for (Feature pc : pp.getChildren()) {
                    savePointRecursive(pc, otherTable, isDetailsTable, phonemesOnly);
                }
            }
        }
        if (p instanceof Poi) {
            writePoint((Poi) p, otherTable, isDetailsTable, phonemesOnly);
        }
    }

    /**
     * Drops the indexes named ClusterIndex0 through ClusterIndex<maxZoom>, plus the
     * latitude/longitude index and the name index. Write-ahead is re-enabled afterwards.
     */
    public void createPointIndexes() {
        if (database == null) {
            return;
        }
        String index0 = SchemaTables.PointTable.TABLE_PREFIX + "ClusterIndex" + "Index";
        String index1 = SchemaTables.PointTable.TABLE_PREFIX + SchemaTables.PointTable.Column.latitude + SchemaTables.PointTable.Column.longitude + "Index";
        String index2 = SchemaTables.PointTable.TABLE_PREFIX + SchemaTables.PointTable.Column.name + "Index";
        try {
           // The first failing drop silently ends the block, so the later drops are skipped.
           try {
                database.flush();
                for (int i=0; i <= TileScheme.maxZoom(); i++) {
                    database.execute(SqlBuilder.dropIndex("ClusterIndex" + i, true));
                }
                database.execute(SqlBuilder.dropIndex(index1, true));
                database.execute(SqlBuilder.dropIndex(index2, true));
            }
            catch (Exception e)
            {
            }
        } finally {
            try {
                database.setWriteAhead(true);
            } catch (Exception x) {
            }
        }
    }

    /**
     * Creates one index per ClusterIndex level, named like its column (for example ClusterIndex4),
     * plus a combined latitude/longitude index and a ParentID index. The first failure silently
     * skips the rest, and write-ahead is set in finally either way.
     */
    public void createSearchIndexes() {
        if (database == null) {
            return;
        }
        String index0 = SchemaTables.PointTable.TABLE_PREFIX + "ClusterIndex" + "Index";
        String index1 = SchemaTables.PointTable.TABLE_PREFIX + SchemaTables.PointTable.Column.latitude + SchemaTables.PointTable.Column.longitude + "Index";
        String index2 = SchemaTables.PointTable.TABLE_PREFIX + SchemaTables.PointTable.Column.name + "Index";
        try {
            try {
                database.flush();
                for (int i=0; i <= TileScheme.maxZoom(); i++) {
                    database.execute(SqlBuilder.createIndex(SchemaTables.PointTable.TABLE_PREFIX, new String[]{"ClusterIndex" + i}, "ClusterIndex" + i, true));
                }
                database.execute(SqlBuilder.createIndex(SchemaTables.PointTable.TABLE_PREFIX, new String[]{SchemaTables.PointTable.Column.latitude, SchemaTables.PointTable.Column.longitude}, index1, true));
                database.execute(SqlBuilder.createIndex(SchemaTables.PointTable.TABLE_PREFIX, new String[]{SchemaTables.PointTable.Column.parentID}, SchemaTables.PointTable.Column.parentID, true));
            }
            catch (Exception e)
            {
            }
        } finally {
            try {
                database.setWriteAhead(true);
            } catch (Exception x) {
            }
        }
    }

    /**
     * Sets ClusterIndex1 through ClusterIndex<maxZoom> to -1 on every row and leaves ClusterIndex0
     * untouched. For maxZoom 2 the trimmed statement is "UPDATE tPointIndex SET ClusterIndex1 =
     * -1, ClusterIndex2 = -1". Errors are printed, not thrown.
     */
    public void resetClusterIndexes() {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ");
        sql.append(SchemaTables.PointTable.TABLE_PREFIX);
        sql.append(" SET ");
        for (int i=1; i <= TileScheme.maxZoom(); i++) {
            sql.append("ClusterIndex" + i + " = -1, ");
        }
        // Removes the trailing ", " left by the last loop iteration.
        sql.delete(sql.length()-2, sql.length());
        try {
            database.execute(sql.toString());
        } catch (Exception x) {
            x.printStackTrace();
        }
    }


    /**
     * Returns Count(ID) for a table. A null table or database, or any error, gives 0, so 0 does
     * not tell an empty table from a failed query.
     */
    int countRows(String iTable) {
        if (iTable == null || database == null) {
            return 0;
        }
        int result = 0;

        RowCursor cursor = null;
        try {
            try {
                cursor = database.query("SELECT Count(ID) FROM " + iTable);
                cursor.moveToNext();
                result = cursor.getInt(database.columnBase() + 1);
            } finally {
                if (cursor != null) {
                    try {
                        cursor.refresh();
                    } catch (Exception e) {
                    }
                }
            }
        } catch (Exception x) {
            x.printStackTrace();
        }

        return result;
    }

    public int countPoints() {
        return countRows(SchemaTables.PointTable.TABLE_PREFIX);
    }

    /**
     * Builds one ContentValues from the point's change flags and writes it. A normal save writes
     * changed groups only and updates when persisted. With isDetailsTable, position, type,
     * category, child count and name are always written, and cluster indexes, properties, parent,
     * source and child IDs never are. With phonemesOnly every group is written and the row is
     * always inserted.
     */
    private void writePoint(Poi poi, String iTable, boolean isDetailsTable, boolean phonemesOnly) throws IOException, SQLException {
        if (poi == null || poi.getAnchor() == null) {
            return;
        }
        // Clean points are skipped unless phonemesOnly, which rewrites them regardless of their
        // flags.
        if (!poi.isDirty() && !phonemesOnly) {
            return;
        }
        if (iTable == null) {
            iTable = SchemaTables.PointTable.TABLE_PREFIX;
        }

        ContentValues cv = new ContentValues();
        // Level values come from getLevelTimestamp for levels 0 to maxZoom. They are written only
        // for visible points outside the details table, or under phonemesOnly.
        if (!isDetailsTable && (poi.isVisible() || phonemesOnly)) {
            for (int i=0; i <= TileScheme.maxZoom(); i++) {
                cv.put("ClusterIndex" + i, poi.getLevelTimestamp(i));
            }
            // With assertions enabled, a clustered point must hold a negative level-0 value.
            assert poi.getMetaType() == Feature.MetaType.DETAILED ||  poi.getLevelTimestamp(0) < 0;
        }
        if (isDetailsTable || poi.isAnchorSet() || phonemesOnly) {
            Coordinate coord = poi.getAnchor().getPoint();
            cv.put(SchemaTables.PointTable.Column.latitude, coord.getLatitude());
            cv.put(SchemaTables.PointTable.Column.longitude, coord.getLongitude());
            cv.put(SchemaTables.PointTable.Column.altitude, coord.getAltitude());
        }
        if (isDetailsTable || poi.isBaseDirty() || phonemesOnly) {
            cv.put(SchemaTables.PointTable.Column.type, poi.getMetaType().code);
            cv.put(SchemaTables.PointTable.Column.category, poi.getCategory());
        }
        if (!isDetailsTable && (poi.hasDirtyProperties() || phonemesOnly)) {
            cv.put(SchemaTables.PointTable.Column.properties, poi.getPropertiesJson());
        }
        if (!isDetailsTable && (poi.isParentChanged() || phonemesOnly)) {
            cv.put(SchemaTables.PointTable.Column.parentID, poi.getParentId() != null ? poi.getParentId().toString() : null);
        }
        if (!isDetailsTable && (poi.isMetaChanged() || phonemesOnly)) {
            cv.put(SchemaTables.PointTable.Column.dataSource, poi.getDataSource().code);
            cv.put(SchemaTables.PointTable.Column.dataSourceID, poi.getSourceId());
        }
        if (poi.getMetaType() == Feature.MetaType.CLUSTERED) {
            PoiCluster cl = (PoiCluster)poi;
            if (isDetailsTable || cl.isBaseDirty() || phonemesOnly) {
                cv.put(SchemaTables.PointTable.Column.childCount, cl.getZOrder());
                if (!isDetailsTable) {
                    // These bytes use the encoding that loadChildIds and readPointRow decode with
                    // SqlBuilder.fromBytes.
                    cv.put(SchemaTables.PointTable.Column.childIds, SqlBuilder.toBytes(cl.getChildIds()));
                }
            }
        }
        ContentValues phonemeCv = new ContentValues();
        if (isDetailsTable || poi.isStyleKeyChanged() || phonemesOnly) {
            cv.put(SchemaTables.PointTable.Column.name, poi.getStyleKey());
        }
        if (poi.isStyleKeyChanged()) {
            // A phoneme row is made only for non-cluster points whose style key changed, is
            // non-null and contains no '{'. phonemesOnly alone does not create one.
            if (poi.getMetaType() != Feature.MetaType.CLUSTERED && poi.getStyleKey() != null && poi.getStyleKey().indexOf('{') < 0) {
                String phoneme = NameSimilarity.normalize(poi.getStyleKey());
                phonemeCv.put(SchemaTables.PhonemeTable.phoneme, phoneme);
            }
        }
        // Modified is set on every write. pointColumns does not select it, so the readers never
        // see it.
        cv.put(SchemaTables.PointTable.Column.modified, System.currentTimeMillis());

        // Persisted points are updated by ID. phonemesOnly always takes the insert branch, even
        // for a persisted point.
        if (poi.isPersisted() && !phonemesOnly) {
            database.update(iTable, cv, poi.getId().toString());
            if (phonemeCv.size() > 0) {
                try {
                    database.update(SchemaTables.PhonemeTable.TABLE_NAME, phonemeCv, poi.getId().toString());
                } catch (Exception x) {
                    phonemeCv.put(SchemaTables.PhonemeTable.id, poi.getId().toString());
                    database.insert(SchemaTables.PhonemeTable.TABLE_NAME, phonemeCv);
                }
            }
        } else {
            cv.put(SchemaTables.PointTable.Column.id, poi.getId().toString());
            database.insert(iTable, cv);
            if (phonemeCv.size() > 0) {
                phonemeCv.put(SchemaTables.PhonemeTable.id, poi.getId().toString());
                database.insert(SchemaTables.PhonemeTable.TABLE_NAME, phonemeCv);
            }
            // Setting persisted after the insert makes the next normal save of this point an
            // update.
            poi.setPersisted(true);
        }
        // Dirty is cleared only after a non-details write to the main point table. Writes to other
        // tables keep the flags, so a later normal save still writes the changes.
        if (!isDetailsTable && iTable.equals(SchemaTables.PointTable.TABLE_PREFIX)) {
            poi.setDirty(false);
        }

    }

    /**
     * Removes a persisted point's row from the point table and its phoneme row. Both deletes share
     * the "ID=?" condition, which fits the phoneme table because its key column is also named ID.
     */
    public void deletePoint(Feature p) {
        if (database == null || p == null || !p.isPersisted()) {
            return;
        }
        String table = null;
        String where = null;
        if (p.getMetaType() == Feature.MetaType.DETAILED || p.getMetaType() == Feature.MetaType.CLUSTERED) {
            table = SchemaTables.PointTable.TABLE_PREFIX;
            where = SqlBuilder.bindArg(SchemaTables.PointTable.Column.id + "=?", p.getId().toString());
        }
        database.execute(SqlBuilder.delete(table, where));
        database.execute(SqlBuilder.delete(SchemaTables.PhonemeTable.TABLE_NAME, where));
    }

    public void deleteNonPointRows() {
        if (database == null) {
            return;
        }

        // Deletes every point-table row whose Type column equals 2.
        String where = SqlBuilder.bindArg(SchemaTables.PointTable.Column.type + "=?", "2");
        database.execute(SqlBuilder.delete(SchemaTables.PointTable.TABLE_PREFIX, where));
    }

    /**
     * Same as readPointsInto, but collects into a new array.
     */
    public DynamicArray<Poi> readPoints(RowCursor cursor, PoiStore store) {
        DynamicArray<Poi> points = new DynamicArray<Poi>();
        readPointsInto(cursor, points, store);
        return points;
    }

    public void readPointsInto(RowCursor cursor, DynamicArray<Poi> points, PoiStore store) {
        if (cursor == null || points == null) {
            return;
        }
        System.currentTimeMillis();
        // cursor.getCount() is treated as the column count here: the eight positionColumns go to
        // the compact reader and the 23 pointColumns to the full one.
        int columnCount = cursor.getCount();
        // result sets with fewer than 20 columns come from the compact position projection
        boolean partialRow = columnCount < 20;
        while (cursor.moveToNext()) {
            Poi point;
            System.currentTimeMillis();
            if (partialRow) {
                point = readCompactPointRow(cursor);
            } else {
                point = readPointRow(cursor);
            }
            System.currentTimeMillis();
            // Rows a reader returns null for are dropped. Each kept point gets the store.
            if (point != null) {
                point.setStore(store);
                points.append(point);
            }
            System.currentTimeMillis();
        }
        System.currentTimeMillis();
    }

    /**
     * The column offsets follow the order of pointColumns after database.columnBase(). ID is at +1,
     * ClusterIndex0 onward from +2, Latitude at +12, ParentID at +18, ChildIds at +23. Reordering
     * pointColumns breaks every offset here.
     */
    private Poi readPointRow(RowCursor cursor) {
        Poi poi = null;
        try {
            // The timestamps loop reads maxZoom()+1 columns starting at +2, while Latitude is
            // fixed at +12. The two agree only when maxZoom() is 9.
            UUID id = UUID.fromString(cursor.getString(database.columnBase() + 1));
            String parentStr = cursor.getString(database.columnBase() + 18);
            // A null or empty ParentID means the point has no parent.
            UUID parent = (parentStr != null && parentStr.length() > 0) ? UUID.fromString(parentStr) : null;
            double lat = cursor.getDouble(database.columnBase() + 12);
            double lng = cursor.getDouble(database.columnBase() + 13);
            float alt = (float)cursor.getDouble(database.columnBase() + 14);
            Anchor anchor = new Anchor(new Coordinate(lat, lng, alt));
            long[] timestamps = new long[TileScheme.maxZoom()+1];
            for (int i=0; i < timestamps.length; i++) {
                timestamps[i] = cursor.getLong(2 + i + database.columnBase());
            }
            Feature.MetaType type = Feature.MetaType.fromCode(cursor.getInt(database.columnBase() + 15));
            int category = cursor.getInt(database.columnBase() + 16);
            String name = cursor.getString(database.columnBase() + 17);
            String properties = cursor.getString(database.columnBase() + 20);
            // A type other than DETAILED or CLUSTERED leaves poi null. The setDirty call below
            // then throws, the catch prints it and null is returned, so readPointsInto drops the
            // row.
            if (type == Feature.MetaType.DETAILED) {
                Feature.DataSource dataSource = Feature.DataSource.fromCode(cursor.getInt(database.columnBase() + 21));
                String sourceId = cursor.getString(database.columnBase() + 22);
                poi = new Poi(id, parent, timestamps, type, category, name, properties, anchor, dataSource, sourceId);
            } else if (type == Feature.MetaType.CLUSTERED) {
                int childCount = cursor.getInt(database.columnBase() + 19);
                HashSet<UUID> childIds = SqlBuilder.fromBytes(cursor.getBlob(database.columnBase() + 23));
                poi = new PoiCluster(id, parent, timestamps, type, category, name, properties, childCount, childIds, anchor);
            }
            // Full rows are marked loaded, unlike the compact and blob readers.
            poi.setDirty(false);
            poi.setPersisted(true);
            poi.setLoaded(true);
        } catch (Exception x) {
            x.printStackTrace();
        }

        return poi;
    }

    private Poi readCompactPointRow(RowCursor cursor) {
        Poi poi = null;
        try {
            // Offsets follow positionColumns: ID +1, Latitude +2, Longitude +3, Altitude +4, Type
            // +5, Category +6, Name +7, ChildCount +8. Parent, timestamps, properties and child
            // IDs are not projected, so they stay null and refreshPoint can fill them in later.
            UUID id = UUID.fromString(cursor.getString(database.columnBase() + 1));
            double lat = cursor.getDouble(database.columnBase() + 2);
            double lng = cursor.getDouble(database.columnBase() + 3);
            float alt = (float)cursor.getDouble(database.columnBase() + 4);
            Anchor anchor = new Anchor(new Coordinate(lat, lng, alt));
            Feature.MetaType type = Feature.MetaType.fromCode(cursor.getInt(database.columnBase() + 5));
            int category = cursor.getInt(database.columnBase() + 6);
            String name = cursor.getString(database.columnBase() + 7);
            if (type == Feature.MetaType.DETAILED) {
                poi = new Poi(id, null, null, type, category, name, null, anchor, Feature.DataSource.ONLINE, null);
            } else if (type == Feature.MetaType.CLUSTERED) {
                int childCount = cursor.getInt(database.columnBase() + 8);
                poi = new PoiCluster(id, null, null, type, category, name, null, childCount, null, anchor);
            }
            poi.setDirty(false);
            poi.setPersisted(true);
            poi.setLoaded(false);
        } catch (Exception x) {
            x.printStackTrace();
        }

        return poi;
    }


    /**
     * Offsets follow ExtraTable.extraColumns after database.columnBase(). The ClusterIndex columns
     * start at +1, then ParentID +11, Properties +12, DataSource +13, DataSourceId +14, ChildIds
     * +15.
     */
    public void fillPointFromRow(RowCursor cursor, Feature p) {
        try {
            // ParentID at +11 follows ten ClusterIndex columns, which matches the timestamps loop
            // only when maxZoom() is 9. An exception part-way leaves p partly updated with its
            // dirty and loaded flags unchanged. The type comes from p itself, because extraColumns
            // has no Type.
            String s = cursor.getString(database.columnBase() + 11);
            UUID parent = (s != null && s.length() > 0) ? UUID.fromString(s) : null;
            p.setParentId(parent);
            long[] timestamps = new long[TileScheme.maxZoom()+1];
            for (int i=0; i < timestamps.length; i++) {
                timestamps[i] = cursor.getLong(1 + i + database.columnBase());
            }
            p.setLevelTimestamps(timestamps);
            p.setPropertiesJson(cursor.getString(database.columnBase() + 12));
            if (p.getMetaType() == Feature.MetaType.DETAILED) {
                p.setDataSource(Feature.DataSource.fromCode(cursor.getInt(database.columnBase() + 13)));
                p.setSourceId(cursor.getString(database.columnBase() + 14));
            } else if (p.getMetaType() == Feature.MetaType.CLUSTERED) {
                HashSet<UUID> childIds = SqlBuilder.fromBytes(cursor.getBlob(database.columnBase() + 15));
                ((PoiCluster)p).setChildIds(childIds);
            }
            p.setDirty(false);
            p.setLoaded(true);
        } catch (Exception x) {
            x.printStackTrace();
        }

    }


    /**
     * Table and column names shared by the DDL, the queries and the row readers. Each column array
     * pairs by position with its type array.
     */
    public static final class SchemaTables {

        public static final class MetaTable {

            public static final String TABLE_NAME = "tDbSchemeMetaInfo";
            public static final String DB_SCHEME_VERSION = "DbSchemeVersion";

            public static final String[] metaColumns = new String[] { DB_SCHEME_VERSION };
            /**
             * createTables inserts the version value 2 into this REAL column.
             */
            public static final String[] metaColumnTypes = new String[] { "REAL" };

        }

        public static final class PointTable {

            public static final String TABLE_PREFIX = "tPointIndex";

            public static final class Column {
                public static final String id = "ID";
                public static final String latitude = "Latitude";
                public static final String longitude = "Longitude";
                public static final String altitude = "Altitude";
                public static final String type = "Type";
                public static final String category = "Category";
                public static final String parentID = "ParentID";
                public static final String properties = "Properties";
                public static final String childCount = "ChildCount";
                public static final String dataSource = "DataSource";
                public static final String dataSourceID = "DataSourceId";
                public static final String name = "Name";
                public static final String childIds = "ChildIds";
                public static final String modified = "Modified";
                public static final String synchronized_ = "Synchronized";
            }

            /**
             * The point table is created from these 25 columns: pointColumns plus Modified and
             * Synchronized. allColumnTypes must keep the same length and order.
             */
            public final static String[] allColumns = new String[] {Column.id,
                    "ClusterIndex0", "ClusterIndex1", "ClusterIndex2",
                    "ClusterIndex3", "ClusterIndex4", "ClusterIndex5",
                    "ClusterIndex6", "ClusterIndex7", "ClusterIndex8",
                    "ClusterIndex9",
                    Column.latitude, Column.longitude, Column.altitude, Column.type, Column.category,
                    Column.name, Column.parentID, Column.childCount, Column.properties,
                    Column.dataSource, Column.dataSourceID, Column.childIds, Column.modified, Column.synchronized_ };

            public final static String[] allColumnTypes  = new String[] {"TEXT PRIMARY KEY",
                    "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                    "REAL", "REAL", "REAL", "INTEGER", "INTEGER", "TEXT" ,"TEXT", "INTEGER", "TEXT",
                    "INTEGER", "TEXT", "INTEGER", "INTEGER", "INTEGER"};

            /**
             * The full read projection of 23 columns. Its order fixes every offset in
             * readPointRow.
             */
            public final static String[] pointColumns = new String[] {Column.id,
                    "ClusterIndex0", "ClusterIndex1", "ClusterIndex2",
                    "ClusterIndex3", "ClusterIndex4", "ClusterIndex5",
                    "ClusterIndex6", "ClusterIndex7", "ClusterIndex8",
                    "ClusterIndex9",
                    Column.latitude, Column.longitude, Column.altitude, Column.type, Column.category,
                    Column.name, Column.parentID, Column.childCount, Column.properties,
                    Column.dataSource, Column.dataSourceID, Column.childIds };

            public final static String[] pointColumnTypes  = new String[] {"TEXT PRIMARY KEY",
                    "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER",
                    "REAL", "REAL", "REAL", "INTEGER", "INTEGER", "TEXT" ,"TEXT", "INTEGER", "TEXT", "INTEGER", "TEXT", "INTEGER"};


            public final static String[] columnsWithoutId = new String[] {
                    "ClusterIndex0", "ClusterIndex1", "ClusterIndex2",
                    "ClusterIndex3", "ClusterIndex4", "ClusterIndex5",
                    "ClusterIndex6", "ClusterIndex7", "ClusterIndex8",
                    "ClusterIndex9",
                    Column.latitude, Column.longitude, Column.altitude, Column.type, Column.category,
                    Column.name, Column.parentID, Column.childCount, Column.properties,
                    Column.dataSource, Column.dataSourceID, Column.childIds};

            public final static String[] columnsWithoutChildIds = new String[] {Column.id,
                    "ClusterIndex0", "ClusterIndex1", "ClusterIndex2",
                    "ClusterIndex3", "ClusterIndex4", "ClusterIndex5",
                    "ClusterIndex6", "ClusterIndex7", "ClusterIndex8",
                    "ClusterIndex9",
                    Column.latitude, Column.longitude, Column.altitude, Column.type, Column.category,
                    Column.name, Column.parentID, Column.childCount, Column.properties,
                    Column.dataSource, Column.dataSourceID};

            public static final class ExtraTable {
                /**
                 * Read by refreshPoint: the fields the compact reader leaves out, in the order
                 * fillPointFromRow's offsets assume.
                 */
                public final static String[] extraColumns = new String[] {
                        "ClusterIndex0", "ClusterIndex1", "ClusterIndex2",
                        "ClusterIndex3", "ClusterIndex4", "ClusterIndex5",
                        "ClusterIndex6", "ClusterIndex7", "ClusterIndex8",
                        "ClusterIndex9",
                        Column.parentID, Column.properties, Column.dataSource, Column.dataSourceID, Column.childIds};
            }

            public static final class PositionTable {

                /**
                 * Used by searchPoints and by phonemesOnly cluster loads. The array must stay
                 * under 20 columns for readPointsInto to choose the compact reader.
                 */
                public final static String[] positionColumns = new String[] {Column.id,
                        Column.latitude, Column.longitude, Column.altitude, Column.type, Column.category,
                        Column.name, Column.childCount };

                public final static String[] positionColumnTypes  = new String[] {"TEXT PRIMARY KEY",
                        "REAL", "REAL", "REAL", "INTEGER", "INTEGER", "TEXT", "INTEGER"};
            }

        }

        public static final class PhonemeTable {
            /**
             * One normalized name per point ID. searchPoints joins it to the point table
             * USING(ID).
             */
            public static final String TABLE_NAME = "tPointIndexPhonemes";

            public static final String id = "ID";
            public static final String phoneme = "Phoneme";

            public final static String[] phonemeColumns = new String[] {id, phoneme };

            public final static String[] phonemeColumnTypes = new String[] {"TEXT PRIMARY KEY", "TEXT"};

        }

    }


}
