/*
 * Shows the distance covered from the start. It prefers the next track's distance at the position,
 * then the current or else the previous track's total. With no track at all it adds up the
 * distances between successive fixes. startPoint holds the point from the previous accepted call,
 * so each step is measured from there.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticFilter;
import fendelor.stats.StatisticValue;

public class DistanceStartStatistic extends StatisticValue {

  public static int position = -3000000;
  private static String titleKey = StringTable.DISTANCE_START_TITLE;
  private static String unitKey = StringTable.DISTANCE_START_UNIT;

  private Coordinate startPoint = null;
  private Coordinate lastPoint = null;
  private int stepDistance = -3000000;
  private Track nextTrack = null;
  private StatisticFilter invalidFilter = null;
  private StatisticFilter validFilter = null;
  
  public DistanceStartStatistic(int id) {
    super(id, titleKey, unitKey, 1000, "statistic_distance_start.svg", 4);
      position = id;
      // Logs an error when this id is below AltitudeStatistic.position, the order check the
      // altitude-dependent statistics share.
      if(position < AltitudeStatistic.position) {
          Logger.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
    }
  }

  @Override
  public void update( GpsFix fix, int state )  {
    if(fix!=null){
      Coordinate c = fix.getPosition();
      onEvent(c, state);
    }
  }

  @Override
  public void onEvent(Coordinate pdc, int state) {
      lastPoint = pdc;
      // The first fix after construction or reset only becomes the start point and shows 0, with
      // no notification.
      if(startPoint == null) {
          startPoint = lastPoint;
          value = 0;
          return;
      }
      // distanceWithAltitude between the previous and current point gives the step, truncated to
      // int.
      stepDistance = (int) startPoint.distanceWithAltitude(lastPoint);

      if(4 != state ) {
        if(validFilter != null && validFilter.matchesInt(stepDistance)){
            changed = true;
            return;
        } else if( invalidFilter != null && invalidFilter.matchesInt(stepDistance) ) {
            stepDistance = -3000000;
            changed = false;
            return;
        }
      }
      ScreenController sc = AppContext.getApp().getScreenController();
      nextTrack = sc.getNextScreen();

      // A next track takes priority: its distance at this position replaces the value directly.
      if(nextTrack != null){

          int distance = nextTrack.viewState.getDistanceAt(pdc); 
          if(value != -3000000) {
              value = distance;
          } else {
              value = 0;
          }
      } else {
          // Without a current track the previous screen's track is tried before falling back to
          // summing steps.
          Track t = sc.getCurrentScreen();
          if(t == null ) { 
              t = sc.getPreviousScreen();
          }
          if(t!=null){
              value = (int) t.viewState.getTotalDistance();
          } else {    
              // Summing fallback, e.g. a value of 1500 and a step of 40 gives 1540.
              if(value != -3000000) {
                  value = value + stepDistance;
              } else {
                  value = 0;
              }
          }
      } 
      // Moving startPoint forward makes the next step measure from this fix and not from the first
      // one.
      startPoint = lastPoint;
      changed = true;
      notifyIfChanged();
  }
  
    @Override
    public void reset() {
        // Clearing both points makes the next fix restart at 0.
        super.reset();
        startPoint = null;
        lastPoint = null;
    }
  
  @Override
  public int getDefaultPriority(){
    return 21;
  }

}
