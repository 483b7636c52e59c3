/*
 * Supplies the distance LimitScaler used in navigation and a reset hook.
 */
package shared.onyx.nav;

import shared.onyx.navigation.command.LimitScaler;

public interface NavSettings {
   LimitScaler getDistanceSettings();
   void reset();

}
