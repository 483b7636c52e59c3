/*
 * Feeds the second-to-last point of the current track into the shared exercise calculator, once
 * per distinct point. On every update while a current track exists, it then shows getValueAt over
 * the calculator's count.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.u.statistics.ExerciseSettings;

/**
 * Passes the second to last point of the current track to the exercise
 * calculator and shows the calculated value.
 */
public class WaypointDistanceStatistic extends AbstractStatistic {

    @Override
    public int getDefaultPriority() {
        return 14;
    }
    
    private TrackPoint         lastWaypoint;

    public static int      position    = -3000000;
    
    public WaypointDistanceStatistic(int id){
        super(id, 3);
        position = id;
    }
    

    @Override
    public void update(GpsFix fix, int state) {
        ExerciseSettings settings = ExerciseSettings.getInstance();

        ScreenController sc = AppContext.getApp().getScreenController();
        Track t = sc.getCurrentScreen();
        if(t!=null) {
            // A track needs at least two points to have a second-to-last one.
            if(t.getPointCount()>1){
                TrackPoint point = t.getPoint(t.getPointCount()-2);
                // Comparing references stops the same point being added on each update, e.g. with
                // 5 points index 3 is added once, until a sixth point makes index 4 the new one.
                if(lastWaypoint!=point){
                    settings.getCalculator().addPoint(point.getTimeMillis(), point);
                    lastWaypoint = point;
                }
            }
            int result = getValueAt(settings.getCalculator().count(), settings);
            // Negative results are shown as 0.
            if(result<0) value = 0;
            else    value = result;
            notifyIfChanged();
        }
    }

}
