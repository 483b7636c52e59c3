/*
 * Shows the distance left along the next screen's track, which is its total distance minus the
 * distance already reached at the current position. update passes each non-null fix's position to
 * onEvent, which asks the ScreenController for the next track on every call.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticValue;

public class DistanceEndStatistic extends StatisticValue {

  public static int position      = -3000000;
  private static String   titleKey     = StringTable.DISTANCE_END_TITLE;
  private static String   unitKey      = StringTable.DISTANCE_END_UNIT;
  
  private Track         endTrack    = null;

  
  public DistanceEndStatistic(int id) {
    super(id, titleKey, unitKey, 1000, "statistic_distance_end.svg", 4);
    position = id;
  }

  @Override
  public void update( GpsFix fix, int state ) {
    if(fix!=null){
      Coordinate c = fix.getPosition();
      onEvent(c, state);
    }
  }


  @Override
  public void onEvent(Coordinate pdc, int state) {
    ScreenController sc = AppContext.getApp().getScreenController();
    endTrack = sc.getNextScreen();

    // With no next track the value is zeroed and changed cleared, and the method returns before
    // notifyIfChanged.
    if(endTrack == null) {
        changed = false;
        value = 0;
        return;
    }
        // The total is cast to int before subtracting, e.g. a total of 5000 with 1200 reached at
        // the position gives 3800.
        int remaining = (int) endTrack.viewState.getTotalDistance() - endTrack.viewState.getDistanceAt(pdc); 
        if(value != -3000000) {
            value = remaining;
        } else {
            value = 0;
        }

      changed = true;
      notifyIfChanged();

  }
  
    @Override
    public void reset() {
        super.reset();
    }
    
  @Override
  public int getDefaultPriority() {
    return 20;
  }

}
