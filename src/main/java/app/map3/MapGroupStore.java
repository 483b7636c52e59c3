/*
 * Keeps the assignment of map names to group names in a Hashtable keyed by map name, and persists
 * it as the single property "maps_group". restoreGroups must run first: it registers the property
 * and merges its stored value. Each mutator then writes the whole table back through save, which
 * builds the string with serializeGroups. parseGroups reads the same format and also merges the
 * string given to loadGroups, where entries already in the table keep their group over incoming
 * ones.
 */
package app.map3;

import java.util.Enumeration;
import java.util.Hashtable;

import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DelimitedTokenizer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.MenuItem2;
import fendelor.store.PropertyManager;

public class MapGroupStore {
   /**
    * loadGroups drops entries in these groups before merging, so maps in them take their group
    * from the incoming string instead of keeping the old one.
    */
   private static String[] defaultGroups = new String[]{"Open Maps", "Inseln Balearen", "Inseln Kanaren"};
   /**
    * Key is the map name, value the group name; several maps can share one group.
    */
   private Hashtable<String, String> mapGroups = new Hashtable();

   public void restoreGroups() {
      PropertyManager.getInstance().registerProperty("maps_group", "", MenuItem2.EMPTY_MARKED);
      this.importGroups(PropertyManager.getInstance().getProperty("maps_group"));
   }

   public void loadGroups(String var1) {
      // Entries in any other group survive, and because parseGroups never overwrites an existing
      // key, those maps ignore the incoming string.
      this.mapGroups = excludeGroups(this.mapGroups, defaultGroups);
      this.importGroups(var1);
      this.save();
   }

   public String getGroupOf(String var1, boolean var2) {
      String var3 = this.mapGroups.get(var1);
      // An unassigned map gives null unless var2 asks for the "Overlays" fallback.
      if (var3 == null && var2) {
         var3 = "Overlays";
      }

      return var3;
   }

   public DynamicArray<String> getGroupNames() {
      // Collects the distinct group values, so a group with three maps appears once.
      DynamicArray var1 = new DynamicArray();
      Enumeration var2 = this.mapGroups.elements();

      while(var2.hasMoreElements()) {
         String var3 = (String)var2.nextElement();
         if (!var1.contains(var3)) {
            var1.append(var3);
         }
      }

      var1.sortIgnoreCase();
      return var1;
   }

   public void removeGroup(String var1) {
      Enumeration var2 = this.mapGroups.keys();

      while(var2.hasMoreElements()) {
         String var3 = (String)var2.nextElement();
         if (var1.equals(this.mapGroups.get(var3))) {
            this.mapGroups.remove(var3);
            // The Hashtable is not removed from while an old enumeration is in use; the key
            // enumeration restarts after every removal, and earlier keys it revisits no longer
            // match.
            var2 = this.mapGroups.keys();
         }
      }

      this.save();
   }

   public void assignGroup(String var1, String var2) {
      // The second argument is the key (the map) and the first the value (the group), so any
      // earlier group of that map is replaced.
      this.mapGroups.put(var2, var1);
      this.save();
   }

   public void removeMap(String var1) {
      this.mapGroups.remove(var1);
      this.save();
   }

   private void importGroups(String var1) {
      this.mapGroups = parseGroups(var1, this.mapGroups);
   }

   private void save() {
      // Any failure while serializing or writing is dropped, leaving the in-memory table changed
      // even if the property was not updated.
      try {
         String var1 = this.serializeGroups();
         PropertyManager.getInstance().setProperty("maps_group", var1);
      } catch (Exception var2) {
      }

   }

   // Format: "group,map,map;group,map;..."
   private String serializeGroups() {
      Hashtable var1 = new Hashtable();
      Enumeration var2 = this.mapGroups.keys();

      while(var2.hasMoreElements()) {
         String var3 = (String)var2.nextElement();
         String var4 = this.mapGroups.get(var3);
         // Inverts the table into group to "map,map," buffers; for example {a→G, b→G} gives G →
         // "a,b," (order follows the Hashtable).
         Object var5 = var1.get(var4);
         if (var5 == null) {
            StringBuffer var6 = new StringBuffer(var3.toString());
            var1.put(var4, var6.append(','));
         } else {
            StringBuffer var7 = (StringBuffer)var5;
            var7.append(var3.toString()).append(',');
         }
      }

      StringBuffer var8 = new StringBuffer();
      Enumeration var9 = var1.keys();

      while(var9.hasMoreElements()) {
         Object var10 = var9.nextElement();
         Object var11 = var1.get(var10);
         var8.append(var10.toString());
         var8.append(',');
         var8.append(var11.toString());
         // Turns the trailing comma after the last map into the segment separator, so "G," +
         // "a,b," becomes "G,a,b;".
         var8.setCharAt(var8.length() - 1, ';');
      }

      return var8.toString();
   }

   public static Hashtable<String, String> parseGroups(String var0, Hashtable<String, String> var1) {
      if (var1 == null) {
         var1 = new Hashtable();
      }

      DelimitedTokenizer var2 = new DelimitedTokenizer(var0, ";");

      while(var2.hasMoreTokens()) {
         String var3 = var2.next();
         DelimitedTokenizer var4 = new DelimitedTokenizer(var3, ",");
         String var5 = null;

         while(var4.hasMoreTokens()) {
            String var6 = var4.next();
            // In each ";" segment the first token is the group and the rest are its maps. A map
            // already present keeps its group, so "G,a,b;H,a" leaves a in G.
            if (var5 == null) {
               var5 = var6;
            } else if (!var1.containsKey(var6)) {
               var1.put(var6, var5);
            }
         }
      }

      // A "Vektor" entry mapping to itself is present after every parse, even for an empty string.
      if (!var1.containsKey("Vektor")) {
         var1.put("Vektor", "Vektor");
      }

      return var1;
   }

   private static Hashtable<String, String> excludeGroups(Hashtable<String, String> var0, String[] var1) {
      Hashtable var2 = new Hashtable();
      Enumeration var3 = var0.keys();

      while(var3.hasMoreElements()) {
         String var4 = (String)var3.nextElement();
         String var5 = var0.get(var4);
         // Keeps only entries whose group is not listed in var1.
         if (!CollectionUtils.containsString(var1, var5)) {
            var2.put(var4, var5);
         }
      }

      return var2;
   }
}
