/*
 * Shows the total ascent of the current track, refreshed only on updates where the altitude
 * statistic reports a change. The altitude statistic is fetched from the StatisticManager through
 * AltitudeStatistic.position. That happens in the constructor when the ids are in order, and again
 * in update while the reference is still null.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class GainStatistic extends StatisticValue {

    public static int position = -3000000;
    private static String titleKey = StringTable.ALTITUDE_GAIN_TITLE;
    private static String unitKey  = StringTable.ALTITUDE_GAIN_UNIT;

    private StatisticValue altitudeStatistic = null;
    private int cachedValue = 0;
    
    public GainStatistic(int id) {
        super(id, titleKey, unitKey, "statistic_hoehe_gain.svg", 3);

        position = id;
        // A lower id than the altitude statistic logs an error and skips the lookup, leaving it to
        // update.
        if(position < AltitudeStatistic.position) {
            Logger.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
        } else {
            StatisticManager sm = StatisticManagerImpl.getInstance();
            altitudeStatistic = sm.getStatistic(AltitudeStatistic.position);
        }
    }

    @Override
    public void update( GpsFix fix, int state ) {
        ScreenController sc = AppContext.getApp().getScreenController();
        // If the lookup still fails, update logs and returns without changing value or notifying.
        if(altitudeStatistic == null) {
            altitudeStatistic = StatisticManagerImpl.getInstance().getStatistic(AltitudeStatistic.position);
            if(altitudeStatistic == null) {
                Logger.logError("ERROR: "+this.getClass().getName()+", no instance of StatisticValueAltitude!");
                return;
            }
        }
      // only ask the altitudestatistic if it has changed
        if(altitudeStatistic.isChanged()){
            Track t = sc.getCurrentScreen();
            // With no current track cachedValue keeps its previous total, so e.g. 340 stays shown
            // after the track is gone.
            if(t!=null) cachedValue = (int) t.viewState.getTotalAscent();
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
        // Clearing the cache means that after a reset, with no track, the value drops to 0 and not
        // to the old ascent.
        super.reset();
        cachedValue = 0;
    }

    @Override
    public int getDefaultPriority() {
        return 22;
    }
}
