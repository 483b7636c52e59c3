/*
 * Reads every row of the tPointIndex table into Poi objects, so that a stored point index can be
 * loaded during a scheme upgrade. loadPois builds a SELECT over the sixteen names in
 * PointIndexColumns.columnNames and runs it. It then hands the cursor to readPois, which calls
 * readPoi for each row and attaches each result to the given store. readPoi depends on the column
 * order of columnNames, so that array and the index offsets must change together.
 */
package shared.onyx.cluster.store;

import java.util.HashSet;
import java.util.UUID;

import shared.onyx.cluster.PoiStore;
import shared.onyx.db.Database;
import shared.onyx.db.RowCursor;
import shared.onyx.db.SqlBuilder;
import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Anchor;
import shared.onyx.poi.Feature.DataSource;
import shared.onyx.poi.Feature.MetaType;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiCluster;
import shared.onyx.util.DynamicArray;

@SuppressWarnings("unused")
public class PoiSchemeUpgrader extends SchemeUpgrader {
		
	   /**
	    * Only passes the database to the base class; the scheme version is read later, on demand,
	    * by getSchemeVersion.
	    */
	   public PoiSchemeUpgrader(Database database) {
	      super(database);
	   }
	   
	   /**
	    * Errors in the query or while reading are printed and not rethrown, so the caller gets
	    * whatever rows were read before the failure, possibly an empty array. The finally block
	    * calls refresh on the cursor whenever one was returned and ignores any error it raises.
	    */
	   @Override
	   @SuppressWarnings("resource")
	   public DynamicArray<Poi> loadPois(PoiStore forStore) {
	      DynamicArray<Poi> pois = new DynamicArray<Poi>();
	      StringBuilder sql = new StringBuilder();
	      this.buildSelectQuery(sql, "tPointIndex", PointIndexTables.PointIndexColumns.columnNames);
	      RowCursor rs = null;
	      try {
	         rs = this.database.query(sql.toString());
	         this.readPois(rs, pois, forStore);
	      } catch (Exception ex) {
	         ex.printStackTrace();
	      } finally {
	          if (rs != null) {
	              try {
	                  rs.refresh();
	              } catch (Exception e) {
	              }
	          }
	      } 
	      return pois;
	   }
	   
	   /**
	    * Produces "SELECT <columns joined by SqlBuilder.join> FROM <table>" with no WHERE clause,
	    * so every row of the table is returned.
	    */
	   private void buildSelectQuery(StringBuilder query, String table, String[] columns) {
	      query.append("SELECT ");
	      SqlBuilder.join(query, columns);
	      query.append(" FROM ");
	      query.append(table);
	   }
	   
	   
	   /**
	    * Does nothing when the cursor or the target array is null. Rows that readPoi cannot turn
	    * into a Poi come back as null and are skipped, so the array may hold fewer entries than
	    * the table has rows. Each kept Poi gets the store passed in, which is null when the base
	    * class upgrade calls loadPois.
	    */
	   public void readPois(RowCursor rs, DynamicArray<Poi> pois, PoiStore poiStore) {
	      if ((rs == null) || (pois == null)) return;
	      long t1 = System.currentTimeMillis();
	      while (rs.moveToNext()) {
	         t1 = System.currentTimeMillis();
	         Poi poi = this.readPoi(rs);
	         t1 = System.currentTimeMillis();
	         if (poi != null) {
	            poi.setStore(poiStore);
	            pois.append(poi);
	         }
	         t1 = System.currentTimeMillis();
	      }
	      t1 = System.currentTimeMillis();
	   }
	   
	   /**
	    * Each column index is database.columnBase() plus the 1-based position in columnNames. For
	    * example, ID is +1, Latitude +7 and Properties +16.
	    */
	   private Poi readPoi(RowCursor rs) {
	      int i;
	      Poi poi = null;
	      try {
	         // A missing or malformed ID makes UUID.fromString throw; the catch below then returns
	         // null and the row is dropped.
	         UUID pointIndexUid = UUID.fromString(rs.getString(this.database.columnBase() + 1));
	         UUID parentID = null;
	         String parentIDString = rs.getString(this.database.columnBase() + 13);
	         // Both null and empty ParentID text give a null parentID rather than a parse error.
	         if ((parentIDString != null) && (parentIDString.length() > 0)) {
	            parentID = UUID.fromString(parentIDString);
	         }
	         double latitude = rs.getDouble(this.database.columnBase() + 7);
	         double longitude = rs.getDouble(this.database.columnBase() + 8);
	         // Altitude is stored as REAL but narrowed to float for the Coordinate.
	         float altitude = (float) rs.getDouble(this.database.columnBase() + 9);
	         Anchor anchor = new Anchor(new Coordinate(latitude, longitude, altitude));
	         long[] levelPos = new long[5];
	         // Fills the five level positions from ClusterIndex0 to ClusterIndex4 at offsets +2 to
	         // +6; for i = 0 the index is columnBase() + 2.
	         for (i = 0; i < levelPos.length; ++i) {
	            levelPos[i] = rs.getLong((i + 2) + this.database.columnBase());
	         }
	         MetaType metaType = MetaType.fromCode(rs.getInt(this.database.columnBase() + 10));
	         int category = rs.getInt(this.database.columnBase() + 11);
	         String name = rs.getString(this.database.columnBase() + 12);
	         String properties = rs.getString(this.database.columnBase() + 16);
	         // DETAILED rows become a plain Poi marked with the ONLINE data source. CLUSTERED rows
	         // become a PoiCluster that also carries the child count and the child ID set decoded
	         // from the ChildIds blob. With any other type poi stays null, the next call ends in
	         // the catch, and null is returned.
	         if (metaType == MetaType.DETAILED) {
	            poi = new Poi(pointIndexUid, parentID, levelPos, metaType, category, name, properties, anchor, DataSource.ONLINE, null);
	         } else if (metaType == MetaType.CLUSTERED) {
	            int childCount = rs.getInt(this.database.columnBase() + 14);
	            HashSet<UUID> childIds = SqlBuilder.fromBytes(rs.getBlob(this.database.columnBase() + 15));
	            poi = new PoiCluster(pointIndexUid, parentID, levelPos, metaType, category, name, properties, childCount, childIds, anchor);
	         }
	         // Marks the object as already persisted and loaded with no pending changes, since it
	         // was just read from the table.
	         poi.setDirty(false);
	         poi.setPersisted(true);
	         poi.setLoaded(true);
	      } catch (Exception ex) {
	         ex.printStackTrace();
	      }
	      return poi;
	   }
	   
	   public static final class PointIndexTables {
		      
		      /**
		       * The order of columnNames fixes the indexes that readPoi reads. columnTypes matches
		       * it entry for entry, and both hold sixteen entries, so they must be edited
		       * together. The two shorter arrays keep the same order, minus ID or minus ChildIds.
		       */
		      public static final class PointIndexColumns {

		    	  public static final String[] columnNames;
		    	  public static final String[] columnTypes;
		    	  public static final String[] columnNamesWithoutId;
		    	  public static final String[] columnNamesWithoutChildIds;
		    	  
		    	  static {
		    		  final String id = "ID";
		    		  final String clusterIndex0 = "ClusterIndex0";
		    		  final String clusterIndex1 = "ClusterIndex1";
		    		  final String clusterIndex2 = "ClusterIndex2";
		    		  final String clusterIndex3 = "ClusterIndex3";
		    		  final String clusterIndex4 = "ClusterIndex4";
		    		  final String latitude = "Latitude";
		    		  final String longitude = "Longitude";
		    		  final String altitude = "Altitude";
		    		  final String type = "Type";
		    		  final String category= "Category";
		    		  final String name = "Name";
		    		  final String parentId = "ParentID";
		    		  final String childCount = "ChildCount";
		    		  final String childIds = "ChildIds";
		    		  final String properties = "Properties";
		    		  
		    		  columnNames = new String[] {
		    	            id, clusterIndex0, clusterIndex1, clusterIndex2, clusterIndex3, clusterIndex4, 
		    	            latitude, longitude, altitude, type, category, name, parentId, childCount, childIds, properties
		    	         };
		    	     
		    	     columnNamesWithoutId = new String[] {
			    	            clusterIndex0, clusterIndex1, clusterIndex2, clusterIndex3, clusterIndex4, 
			    	            latitude, longitude, altitude, type, category, name, parentId, childCount, childIds, properties
			    	         };
			    	     
			    	     columnNamesWithoutChildIds = new String[] {
				    	            id, clusterIndex0, clusterIndex1, clusterIndex2, clusterIndex3, clusterIndex4, 
				    	            latitude, longitude, altitude, type, category, name, parentId, childCount, properties
				    	         };
				    	
		    	     columnTypes = new String[] {
		    	            "TEXT PRIMARY KEY", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "INTEGER", "REAL", "REAL", "REAL", 
		    	            "INTEGER", "INTEGER", "TEXT", "TEXT", "INTEGER", "INTEGER", "TEXT"
		    	         };
		    	  }
		      }
		      
	   }
	   
}
