/*
 * Tracks the highest non-negative altitude seen since the last reset. It reads the statistic at
 * AltitudeStatistic.position through the StatisticManager on each update. The constructor logs a
 * hint when this id is below that position.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.util.Logger;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class MaxAltitudeStatistic extends StatisticValue {

    public static int position = -3000000;
    private static String titleKey = StringTable.MAX_ALTITUDE_TITLE;
    private static String unitKey  = StringTable.MAX_ALTITUDE_UNIT;
    
    private StatisticManager       statisticManager = null;
    private int altitudePosition = -3000000;

    private int maxAltitude = -3000000;
    private int lastAltitude = -3000000;

    public MaxAltitudeStatistic(int id) {
        super(id, titleKey, unitKey, "statistic_hoehe_max.svg", 3);

        position = id;
        altitudePosition = AltitudeStatistic.position;
        statisticManager = StatisticManagerImpl.getInstance();
        if(position < altitudePosition) {
            Logger.logHint("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
        }
    }

    @Override
    public void update( GpsFix fix, int state ) {
        // The altitude is read on every call, but it only counts when the altitude statistic
        // reports a change.
        lastAltitude = statisticManager.getStatistic(altitudePosition).getIntValue();

        if(statisticManager.getStatistic(altitudePosition).isChanged()) {
            // Negative readings never count, e.g. readings 120, 150, 140 leave 150; an equal
            // reading also passes the <= test.
            if( (maxAltitude <= lastAltitude || maxAltitude == -3000000) && lastAltitude>= 0) {
                maxAltitude = lastAltitude;
            }
        }

        // Until a first reading counts, the value shows 0.
        if(maxAltitude != -3000000){
            value = maxAltitude;
        } else {
            value = 0;
        }
        notifyIfChanged();
    }
    
    @Override
    public void reset() {
        super.reset();
        // Restoring the marker lets the first reading after a reset become the maximum whatever
        // its size.
        maxAltitude = -3000000;
        lastAltitude = -3000000;
    }

    @Override
    public int getDefaultPriority() {
        return 17;
    }
    
}
