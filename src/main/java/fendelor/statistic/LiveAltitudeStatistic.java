/*
 * Shows the altitude of the latest fix, with negatives clamped to zero, but takes the reading into
 * value only when state is 4. In other states value is left as it was before notifyIfChanged runs.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import fendelor.stats.StatisticValue;

public class LiveAltitudeStatistic extends StatisticValue{

    public static int position = -3000000;
    private static String titleKey = StringTable.ALTITUDE_TITLE;
    private static String unitKey  = StringTable.ALTITUDE_UNIT;

    private int altitude = -3000000;

    public LiveAltitudeStatistic(int id) {
        super(id, titleKey, unitKey, "statistic_hoehe.svg", 4);
        position = id;
    }

    @Override
    public void update( GpsFix fix, int state  ) {
        // A null fix is ignored without any notification.
        if(fix!=null){
            onEvent(fix.getPosition(), state);
        }
    }


    @Override
    public void onEvent(Coordinate coordinate, int state) {
        altitude = (int) coordinate.getAltitude();

        if(4 == state){
            if(altitude < 0) altitude = 0;
            value = altitude;
        }
        notifyIfChanged();
    }

    @Override
    public int getDefaultPriority() {
        return 23;
    }
}
