/*
 * Shows the latest heart-rate reading unchanged.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;

/**
 * Only handles the current heart rate value
 * 
 */
public class CurrentHeartRateStatistic extends HeartRateStatistic{

    public static int position2 = -3000000;
    
    public CurrentHeartRateStatistic(int id) {
      super(id, StringTable.CURRENT_HEARTRATE_TITLE, StringTable.CURRENT_HEARTRATE_UNIT, "statistic_heartrate.svg", 3);
        position2 = id;
    }


    @Override
    public void update( GpsFix fix, int state ) {
        int hrt = readHeartRate();
        // readHeartRate returns -1 when nothing is available, so the previous value stays and no
        // notification is made; a reading of zero still passes.
        if( hrt >= 0 ) {
            value = hrt;
            notifyIfChanged();
        }
    }
    
    @Override
    public int getDefaultPriority() {
        return 15;
    }
}
