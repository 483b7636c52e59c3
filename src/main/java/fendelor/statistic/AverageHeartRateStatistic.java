/*
 * Shows the running mean of the positive heart-rate readings taken since the last reset.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;

/**
 * Averaged heart rate statistic value
 * 
 */
public class AverageHeartRateStatistic extends HeartRateStatistic {

    public static int position3 = -3000000;

    private long sum;
    private long count;
    
    public AverageHeartRateStatistic(int id) {
        super(id, StringTable.AVERAGE_HEARTRATE_TITLE, StringTable.AVERAGE_HEARTRATE_UNIT, "statistic_heartrate_avg.svg", 3);
        position3 = id;
    }


    @Override
    public void update( GpsFix fix, int state ) {
        int hrt = readHeartRate();
        // Readings of zero or below, including the -1 returned when none is available, add to
        // neither sum nor count, e.g. 120 then 130 gives 250 / 2 = 125, truncated by integer
        // division.
        if( hrt > 0 ) {
            sum += hrt;
            count++;

            if( count > 0 )
            {
                value = (int)(sum / count);
            }
            
            notifyIfChanged();
        }
        
    }

    @Override
    public void reset() {
        // Clearing the totals makes the next reading start a new mean.
        super.reset();
        sum = 0;
        count = 0;
    }

    @Override
    public int getDefaultPriority() {
        return 15;
    }
}
