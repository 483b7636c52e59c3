/*
 * Navigation settings whose distance limit follows two stored preferences, one in meters and one
 * in seconds. The constructor sets a 100/10 default. initProperties then passes each key to
 * saveAsync with its default text and a menu item that carries one shared listener. That listener
 * rebuilds the LimitScaler from both current values.
 */
package shared.onyx.nav;

import onyx.platform.AppInitializer;
import shared.onyx.lang.StringTable;
import shared.onyx.logging.Log2;
import shared.onyx.navigation.command.LimitScaler;
import shared.onyx.util.MenuItem2;
import shared.onyx.util.TextSink;

public class DistanceNavSettings implements NavSettings {

   public static String distanceMetersKey = "wp.nav.distance_m";
   public static String distanceSecondsKey = "wp.nav.distance_s";

   private LimitScaler distanceSettings;

   public DistanceNavSettings() {
      this.distanceSettings = new LimitScaler(100, 10);
      this.initProperties();
   }

   @Override
   public LimitScaler getDistanceSettings() {
      return this.distanceSettings;
   }

   private void initProperties() {
      try {
    
         // Ignores the key it receives and rereads both preferences, so a change to either one
         // replaces the whole LimitScaler.
         TextSink listener = new TextSink() {
            @Override
            public void accept(String key) {
               int meters = AppInitializer.getApp().getPrefs().getInt(distanceMetersKey);
               int seconds = AppInitializer.getApp().getPrefs().getInt(distanceSecondsKey);
               distanceSettings = new LimitScaler(meters, seconds);
            }
         };

         AppInitializer.getApp().getPrefs().saveAsync(
               distanceMetersKey,
               "100",
               new MenuItem2(4, 
                     3, 
                     2,
                     StringTable.navDistanceMetersTitle,
                     StringTable.navDistanceMetersDescription, MenuItem2.NO_VALIDATOR, listener)
               );
         // Called at once so the stored value takes effect without waiting for a change.
         listener.accept(distanceMetersKey);

         AppInitializer.getApp().getPrefs().saveAsync(
               distanceSecondsKey,
               "10",
               new MenuItem2(4, 
                     3, 
                     2,
                     StringTable.navDistanceSecondsTitle,
                     StringTable.navDistanceSecondsDescription, MenuItem2.NO_VALIDATOR, listener)
               );
         listener.accept(distanceSecondsKey);
         
      } catch (Exception ex) {
         // On failure the settings keep whatever was last built, which is the 100/10 default if
         // the listener never ran.
         Log2.error("initNavPointProperties failed " + ex);
      }
   }

   @Override
   public void reset() {
      // NOOP
   }

}
