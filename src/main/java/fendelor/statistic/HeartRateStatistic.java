/*
 * Base for the heart-rate statistics. It passes 1 as the fourth superclass argument and gives
 * subclasses readHeartRate, which reads the device heart-rate service state.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.service.ServiceState;
import fendelor.stats.StatisticValue;
import app.device.DeviceContext;

public abstract class HeartRateStatistic extends StatisticValue {

    public static int position = -3000000;

    private static String titleKey = StringTable.HEARTRATE_TITLE;
    private static String unitKey  = StringTable.HEARTRATE_UNIT;
    
    protected HeartRateStatistic( int id, String titleKey, String unitKey, String iconPath, int index)
    {    super(id, titleKey, unitKey, 1, iconPath, index);
    
        // Every subclass constructor writes this shared static, so it holds the id of the last
        // heart-rate statistic built.
        position = id;
    }

    // returns -1 if no heart rate is available
    protected int readHeartRate() {
        ServiceState hr = DeviceContext.getInstance().getHeartRateState();
        
        if( hr != null ) {
            // The reading comes from getPriority on the service state; a null state or a negative
            // reading both yield -1.
            int hrt = hr.getPriority();
            if( hrt >= 0 ) {
                return hrt;
            }
        }
        return -1;
    }
    
}
