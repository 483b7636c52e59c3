/*
 * Base class for upgrading the point-index database to scheme version 2. getSchemeVersion reads
 * and caches the stored version, and needsUpgrade compares it with targetVersion. upgrade picks a
 * reader for the stored version through createUpgrader, loads all points with it, recreates the
 * tables and writes each point back through applyStep. Subclasses supply loadPois and override
 * createTables and applyStep, which do nothing here.
 */
package shared.onyx.cluster.store;

import java.io.IOException;
import java.sql.SQLException;

import shared.onyx.cluster.PoiStore;
import shared.onyx.cluster.PoiTransformer;
import shared.onyx.db.Database;
import shared.onyx.db.RowCursor;
import shared.onyx.geo.TileScheme;
import shared.onyx.poi.Feature;
import shared.onyx.poi.Feature.MetaType;
import shared.onyx.poi.Poi;
import shared.onyx.util.DynamicArray;

@SuppressWarnings("unused")
public abstract class SchemeUpgrader {
 
   /**
    * Any stored version below this value triggers an upgrade.
    */
   int targetVersion = 2;
   protected Database database;
   /**
    * Cached scheme version; -1 means it has not been read yet.
    */
   int currentVersion;
   
   protected SchemeUpgrader(Database database) {
      this.database = database;
      this.currentVersion = -1;
   }

   /**
    * Returns -1 when the database is not open or the version cannot be read. Once a value of 0 or
    * more is read, later calls return it without a query.
    */
   public int getSchemeVersion() {
      if (this.currentVersion < 0) {
         if (this.isDatabaseReady()) {
            RowCursor rs = null;
            try {
               rs = this.database.query("SELECT DbSchemeVersion FROM tDbSchemeMetaInfo");
               if (rs.moveToNext()) {
                  // The column index is offset by database.columnBase(). If there is no row or the
                  // query fails, the version stays -1 and is read again on the next call.
                  this.currentVersion = rs.getInt(this.database.columnBase() + 1);
               }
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
         }
      }
      return this.currentVersion;
   }
   
   public boolean needsUpgrade() {
      return (this.getSchemeVersion() < this.targetVersion);
   }
   
   /**
    * Points are loaded with the reader for the stored version before createTables(true) is called
    * with drop set. When ignoreTypes is false, only DETAILED points are written. With
    * removeLevels, every level from 0 to TileScheme.maxZoom() gets the anchor point; otherwise
    * level 0 gets it and higher levels are cleared. Each point loses its parent ID. Any failure is
    * printed and rethrown as IllegalStateException.
    */
   public void upgrade(boolean removeLevels, boolean ignoreTypes, PoiTransformer transformer) {
      if (this.needsUpgrade()) {
         SchemeUpgrader upgrader = this.createUpgrader(this.getSchemeVersion());
         System.out.println(this.database.getPath() + " upgrading scheme...");
         try {
            this.beginTransaction();
            System.out.println(this.database.getPath() + " reading pois...");
            DynamicArray<Poi> pois = upgrader.loadPois(null);
            System.out.println(this.database.getPath() + " creating data structure...");
            this.createTables(true);
            System.out.println(this.database.getPath() + " writing pois...");
            for (Poi poi : pois) {
               if (transformer != null) {
                  // The transformed point replaces the original before filtering, so its meta type
                  // is the one checked.
                  poi = (Poi) transformer.transform(poi);
               }
               if (!ignoreTypes && poi.getMetaType() != MetaType.DETAILED) {
                  continue;
               }
               if (removeLevels) {
                  for (int i = 0; i <= TileScheme.maxZoom(); i++) {
                     poi.setLevelPosition(i, poi.getAnchor().getPoint());
                  }
               } else {
                  poi.setLevelPosition(0, poi.getAnchor().getPoint());
                  poi.clearLevelsFrom(1);
               }
               poi.setParentId(null);
               this.applyStep(poi, null, true);
            }
            this.endTransaction();
         } catch (Exception ex) {
            ex.printStackTrace();
            throw new IllegalStateException(this.database.getPath() + " scheme upgrade failed", ex);
         }
      }
   }
   
   public void createTables(boolean drop) {
   
   }
   
   public void applyStep(Feature poi, String pointIndexUid, boolean nurse) throws IOException, SQLException {

   }
   
   /**
    * Maps a stored version to the class that reads it: 1 gives PoiSchemeUpgrader, 2 gives
    * PointIndexDao, and any other value gives null.
    */
   public SchemeUpgrader createUpgrader(int toVersion) {
      SchemeUpgrader upgrader = null;
      try {
         if (toVersion == 1) upgrader = new PoiSchemeUpgrader(database);
         else if (toVersion == 2) upgrader = new PointIndexDao(database);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      return upgrader;
  }

   /**
    * An exception from isOpen counts as not ready.
    */
   protected boolean isDatabaseReady() {
      boolean ready = false;
      try {
         ready = (this.database != null && this.database.isOpen());
      } catch (Exception ex) { }
      return ready;
   }

   /**
    * Only flushes the database, ignoring errors.
    */
   protected void beginTransaction() {
      if (this.database != null) {
         try { this.database.flush(); } 
         catch (Exception ex) { }
      }
   }
   
   /**
    * Turns write-ahead on after the upgrade writes, ignoring errors.
    */
   protected void endTransaction() {
      if (this.database != null) {
         try { this.database.setWriteAhead(true); } 
         catch (Exception ex) { }
      }
   }
   
   public abstract DynamicArray<Poi> loadPois(PoiStore forStore);

}
