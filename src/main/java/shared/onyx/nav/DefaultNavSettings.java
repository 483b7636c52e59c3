/*
 * Fixed navigation settings whose distance limit is built from 100 and 10; reset has no effect.
 */
package shared.onyx.nav;

import shared.onyx.navigation.command.LimitScaler;

public class DefaultNavSettings implements NavSettings {
   private LimitScaler distanceSettings;

   public DefaultNavSettings() {
      this.distanceSettings = new LimitScaler(100, 10);
   }

   @Override
   public LimitScaler getDistanceSettings() { return this.distanceSettings; }

   @Override
   public void reset() { /* NOOP */ }
}
