/*
 * Shows the exercise calculator's result for the next screen's track, computed once while value
 * equals -3000000. The shared ExerciseSettings is invalidated both before and after collectTimes
 * runs over the track.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.u.statistics.ExerciseSettings;
import shared.onyx.track.Track;

/**
 * Shows the value the exercise calculator computes for the next track.
 */
public class TrackWaypointDistanceStatistic extends AbstractStatistic {

    @Override
    public int getDefaultPriority() {
        return 15;
    }
    public static int      position    = -3000000;
    
    public TrackWaypointDistanceStatistic(int id){
        super(id, 4);
        position = id;
    }
    

    @Override
    public void update(GpsFix fix, int state) {
        ExerciseSettings settings = ExerciseSettings.getInstance();
        ScreenController sc = AppContext.getApp().getScreenController();
        if(value == -3000000)
        {
            // Without a next track, nothing is set or notified and the next update tries again.
            Track t = sc.getNextScreen();
            if(t!=null)
            {
                settings.invalidate();
                int result = getValueAt(t.viewState.collectTimes( settings.getCalculator() ), settings);
                // Negative results are shown as 0.
                if(result<0) value = 0;
                else    value = result;
                notifyIfChanged();
                settings.invalidate();
           }
        }
   }

}
