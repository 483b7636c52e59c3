/*
 * Tracks the lowest non-negative altitude seen since the last reset. It reads the statistic at
 * AltitudeStatistic.position through the StatisticManager, and only on updates where that
 * statistic reports a change. The constructor logs a hint when this id is below that position.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.util.Logger;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class MinAltitudeStatistic extends StatisticValue {

    public static int position = -3000000;
    private static String titleKey = StringTable.MIN_ALTITUDE_TITLE;
    private static String unitKey  = StringTable.MIN_ALTITUDE_UNIT;
    
    private StatisticManager       statisticManager = null;
    private int altitudePosition = -3000000;

    private int minAltitude  = -3000000;
    private int lastAltitude = -3000000;

    public MinAltitudeStatistic(int id) {
        super(id, titleKey, unitKey, "statistic_hoehe_min.svg", 3);

        position = id;
        altitudePosition = AltitudeStatistic.position;
        statisticManager = StatisticManagerImpl.getInstance();
        if(position < altitudePosition) {
            Logger.logHint("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
        }
    }

    @Override
    public void update( GpsFix fix, int state ) {
        if(statisticManager.getStatistic(altitudePosition).isChanged()){
            lastAltitude = statisticManager.getStatistic(altitudePosition).getIntValue();
            
            // Only negative readings are excluded, so 0 qualifies, e.g. readings 120, 90, 100
            // leave 90.
            if( (minAltitude >= lastAltitude || minAltitude == -3000000) && lastAltitude>= 0) {
                minAltitude = lastAltitude;
            }
        }

        // Until a first reading counts, the value shows 0.
        if(minAltitude != -3000000){
            value = minAltitude;
        } else {
            value = 0;
        }
        notifyIfChanged();

    }

    @Override
    public void reset() {
        super.reset();
        // Restoring the marker lets the first reading after a reset become the minimum whatever
        // its size.
        lastAltitude = -3000000;
        minAltitude = -3000000;
    }

    @Override
    public int getDefaultPriority() {
        return 18;
    }
}
