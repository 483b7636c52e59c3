/*
 * Statistics page for statistic type 3 whose menu action opens the current-recording track menu
 * for the screen now shown, and which asks for position 1.
 */
package fendelor.u.statistics;

import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.stats.StatisticManager;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperationRegistry;
import fendelor.trackmenu.TrackRef;

public class RecordingMenuItem extends StatisticsPage {

  public RecordingMenuItem(StatisticManager source) {
    super(source, 3, StringTable.recordingTrackTitle);
  }

  // opens the operation menu of the track being recorded
  @Override
  public boolean openMenu() {
    try {
      TrackOperationRegistry.launch(AppContext.getApp(),
          TrackMenuType.CurrentRecordingTrackMenu,
          new TrackRef(AppContext.getApp().getScreenController().getCurrentScreen()));
    } catch (Exception e) {
      Logger.reportError("Execute operation failed!", e);
    }
    // True is returned even when launching failed, after the error is logged, so the menu request
    // counts as handled.
    return true;
  }

  @Override
  public int getPreferredPosition() {
    return 1;
  }

}
