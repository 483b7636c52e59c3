/*
 * Shows the ascent stored in the next screen's track view state, read once while value still
 * equals -3000000 and kept afterwards. The constructor also checks the id order against
 * AltitudeStatistic.position and fetches the altitude statistic.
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

public class TrackGainStatistic extends StatisticValue {

    public static int position = -3000000;
    private static String titleKey = StringTable.ALTITUDE_GAIN_TITLE;
    private static String unitKey  = StringTable.ALTITUDE_GAIN_UNIT;

    private StatisticValue altitudeStatistic = null;
    private int cachedValue = 0;
    
    public TrackGainStatistic(int id) {
        super(id, titleKey, unitKey, "statistic_hoehe_gain.svg", 4);
        
        position = id;
        // A lower id than the altitude statistic logs an error and skips the lookup.
        if(position < AltitudeStatistic.position) {
            Logger.logError("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
        } else {
            StatisticManager sm = StatisticManagerImpl.getInstance();
            altitudeStatistic = sm.getStatistic(AltitudeStatistic.position);
        }
    }

    @Override
    public void update( GpsFix fix, int state ) {
         StatisticManagerImpl.getInstance();
         ScreenController sc = AppContext.getApp().getScreenController();
        if(value == -3000000) { // if not initialized
            Track t = sc.getNextScreen();
            if(t!=null) {
                // The call that loads the ascent returns before notifyIfChanged, so the
                // notification comes from the next call, which skips this branch.
                value = (int)t.viewState.ascent;
                return;
            }
        }

        notifyIfChanged();
    }
    
    @Override
    public void reset() {
        super.reset();
        cachedValue = 0;
    }

    @Override
    public int getDefaultPriority() {
        return 22;
    }
}
