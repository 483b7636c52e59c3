/*
 * Mirrors the total distance of the ScreenController's current track on every update. With no
 * current track it stores -3000000 and clears changed.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticValue;

public class DistanceStatistic extends StatisticValue {
    
    public static int      position    = -3000000;
    
    private static String titleKey = StringTable.DISTANCE_TITLE;
    private static String unitKey  = StringTable.DISTANCE_UNIT;
    
    public DistanceStatistic(int id) {
        super(id, titleKey, unitKey, 1000, "statistic_distance.svg", 3);
        position = id;
    }
    

    @Override
    public void update(GpsFix fix, int state) {
        ScreenController sc = AppContext.getApp().getScreenController();

        Track t = sc.getCurrentScreen();
        // Here the -3000000 marker itself is stored, where the other distance statistics fall back
        // to 0.
        if(t == null){
            changed = false;
            value = -3000000;
        } else {
            changed = true;
            value = (int) t.viewState.getTotalDistance();
        }
        notifyIfChanged();
    }

    @Override
    public int getDefaultPriority() {
        return 25;
    }
    
    @Override
    public boolean isDefaultEnlargement(){
        return true;
    }

}
