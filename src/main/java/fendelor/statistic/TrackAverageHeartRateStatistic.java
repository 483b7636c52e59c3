/*
 * Shows the mean of the heart rates stored in the points of the next screen's track. It is
 * computed only while value still equals -3000000, so a track is scanned once and the result kept.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;

/**
 * Averaged heart rate statistic value
 * 
 */
public class TrackAverageHeartRateStatistic extends HeartRateStatistic {

    public static int position4 = -3000000;
    
    public TrackAverageHeartRateStatistic(int id) {
        super(id, StringTable.AVERAGE_HEARTRATE_TITLE, StringTable.AVERAGE_HEARTRATE_UNIT, "statistic_heartrate_avg.svg", 4);
        position4 = id;
    }


    @Override
    public void update( GpsFix fix, int state ) {
        if(value == -3000000 ) {
            ScreenController sc = AppContext.getApp().getScreenController();
            Track t = sc.getNextScreen();

            if( t != null )
            {
                int sum = 0;
                int count = 0;
                // Points without a positive heart rate are skipped, e.g. 110, 0, 130 give 240 / 2
                // = 120.
                for( TrackPoint tp : t.getPoints2() ) {
                    if( tp.getHeartRate() > 0 ) {
                        sum += tp.getHeartRate();
                        count++;
                    }
                }
                // If no point has a rate, value stays at the marker and the scan repeats on the
                // next update.
                if( count > 0 )
                {
                    value = sum / count;
                }
                
            }
        }
        notifyIfChanged();
    }
    
    @Override
    public int getDefaultPriority() {
        return 15;
    }
}
