/*
 * Holds the process-wide NavSettings, which start as DefaultNavSettings; setDefaults replaces them
 * and rejects null.
 */
package shared.onyx.nav;

public class NavDefaults {

   private static NavSettings defaults = new DefaultNavSettings();

   public static void setDefaults(NavSettings navDefaults) {
      if (navDefaults == null) {
         throw new NullPointerException("navDefaults must not be null!");
      }
      defaults = navDefaults;
   }

   public static NavSettings getDefaults() {
      return defaults;
   }

}
