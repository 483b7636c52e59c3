/*
 * Shows the total descent of the current track, or of the previous screen's track when there is
 * none. It is recomputed only on updates where the altitude statistic reports a change. The
 * constructor fetches the altitude statistic, but only when this id is not below
 * AltitudeStatistic.position.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class LossStatistic extends StatisticValue {

    public static int position = -3000000;
    private static String titleKey = StringTable.ALTITUDE_LOSS_TITLE;
    private static String unitKey  = StringTable.ALTITUDE_LOSS_UNIT;

    private StatisticValue altitudeStatistic = null;
    private int cachedValue = 0;
    
    public LossStatistic(int id) {
      super(id, titleKey, unitKey, "statistic_hoehe_loss.svg", 3);
        position = id;
        if(position < AltitudeStatistic.position) {
            Logger.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
        } else {
            altitudeStatistic = StatisticManagerImpl.getInstance().getStatistic(AltitudeStatistic.position);
        }
    }

    @Override
    public void update( GpsFix fix, int state ) {
        ScreenController sc = AppContext.getApp().getScreenController();
      // only ask the altitudestatistic if it has changed
        if(altitudeStatistic.isChanged()){
            Track t = sc.getCurrentScreen();
            if(t == null) { 
                t = sc.getPreviousScreen();
            }
            // When neither track exists cachedValue keeps its last total, so the shown descent
            // does not fall back to zero.
            if(t!=null){
                cachedValue = (int) t.viewState.getTotalDescent();
            }
            if(cachedValue != -3000000){
                value = cachedValue;
            } else {
                value = 0;
            }
        }
        notifyIfChanged();
        
    }
    
    @Override
    public void reset() {
        super.reset();
        // Clearing the cache means that after a reset, with no track, the value becomes 0.
        cachedValue = 0;
    }

    @Override
    public int getDefaultPriority() {
        return 21;
    }
  
}
