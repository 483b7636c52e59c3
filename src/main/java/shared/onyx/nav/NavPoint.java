/*
 * Each constructed NavPoint registers itself in a static list and a static key map, so points can
 * be listed with getRegistry or looked up with findByKey.
 */
package shared.onyx.nav;

import java.util.HashMap;

import shared.onyx.sound.Playable;
import shared.onyx.util.DynamicArray;

public class NavPoint {
   
   /**
    * Grows with every construction; nothing here removes entries.
    */
   private static DynamicArray<NavPoint> registry = new DynamicArray<NavPoint>();
   /**
    * A later point with the same key replaces the earlier one here, while registry keeps both.
    */
   private static HashMap<String, NavPoint> keyIndex = new HashMap<String, NavPoint>();
   
   private String key;
   private String label;
   private String summary;
   private String category;
   private NavPoint parent;
   private Playable handler;
   
   public NavPoint(String key, String label, String summary, String category, Playable p, NavPoint parent) {
      this.key = key;
      this.label = label;
      this.summary = summary;
      this.category = category;
      this.parent = parent;
      if (this.parent != null) this.parent.parent = this;
      this.handler = p;
      registry.append(this);
      keyIndex.put(key, this);
   }
   
   public String getKey() {
      return this.key;
   }

   public String getLabel() {
      return label;
   }
   
   public String getCategory() {
      return category;
   }

   public Playable getHandler() {
      return this.handler;
   }

   public NavPoint getParent() {
      return this.parent;
   }

   public static DynamicArray<NavPoint> getRegistry() {
      return registry;
   }

   /**
    * Returns null for a key that was never registered.
    */
   public static NavPoint findByKey(String key) {
      return keyIndex.get(key);
   }

   public String getSummary() {
      return this.summary;
   }
   
}
