/*
 * Statistics page for statistic type 4 whose menu action opens the current-track menu for the
 * controller's next screen rather than the current one.
 */
package fendelor.u.statistics;

import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.stats.StatisticManager;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperationRegistry;
import fendelor.trackmenu.TrackRef;

public class TrackMenuItem extends StatisticsPage {

  public TrackMenuItem(StatisticManager source) {
    super(source, 4, StringTable.currentTrackTitle);
  }

  // opens the operation menu of the current track
  @Override
  public boolean openMenu() {
    try {

      TrackOperationRegistry.launch(AppContext.getApp(),
          TrackMenuType.CurrentTrackMenu,
          new TrackRef(AppContext.getApp().getScreenController().getNextScreen()));
    } catch (Exception e) {
      Logger.reportError("Execute operation failed!", e);
    }
    // Returns true even after a failed launch, which is only logged.
    return true;
  }

}
