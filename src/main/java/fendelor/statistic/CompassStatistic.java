/*
 * Shows the heading from HeadingTracker, stored in value as tenths of a degree and formatted as
 * whole degrees with a degree sign.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.util.Logger;
import fendelor.geo.HeadingTracker;
import fendelor.stats.StatisticValue;

public class CompassStatistic extends StatisticValue {

    public static int position = -3000000;

    private static String titleKey = StringTable.COMPASS_TITLE;
    private static String unitKey  = StringTable.COMPASS_UNIT;

    public CompassStatistic(int id) {
        super(id, titleKey, unitKey, 10, "statistic_speed.svg", 3);
        position = id;
        // Logs a hint when this id is lower than SpeedTimeStatistic.index, the same id-order check
        // the other dependent statistics make.
        if(position < SpeedTimeStatistic.index) {
            Logger.logHint("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
        }
    }

    @Override
    public String getFormattedValue(){
        @SuppressWarnings("nls")
        String ss = "";
        // Values of -10 or less give a negative deg and show the dashed placeholder; e.g. 3605
        // gives deg 360.
        int deg = value/10;
        if (deg > -1){

            // A single subtraction maps 360 to 719 onto 0 to 359, so 360 shows as 0°.
            if (deg >= 360){
                deg = deg - 360;
            } 
            ss = String.valueOf(deg)+"\u00b0";
        } else {
            ss = "   --:--   ";
        }
        return ss;
    }

    @Override
    public void update(GpsFix fix, int state) {
        value = (HeadingTracker.getRawHeading()*10);
        notifyIfChanged();
    }

    @Override
    public int getDefaultPriority(){
        return 20;
    }
}
