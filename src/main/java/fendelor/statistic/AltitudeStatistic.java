/*
 * Shows the altitude of the latest GPS fix as the integer value, with negative readings clamped to
 * zero. update unwraps a non-null fix and passes its position to onEvent. When state is 4, onEvent
 * only stores the altitude. In any other state it also records the change from the previous
 * reading in delta and marks the value changed.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import fendelor.stats.StatisticValue;

public class AltitudeStatistic extends StatisticValue{

    /**
     * The constructor sets this to its id, and other statistics read it to fetch this instance
     * from the StatisticManager.
     */
    public static int position = -3000000;
    private static String titleKey = StringTable.ALTITUDE_TITLE;
    private static String unitKey  = StringTable.ALTITUDE_UNIT;

    private int altitude = -3000000;
    private int previousAltitude = -3000000;
    private int delta = -3000000;

    public AltitudeStatistic(int id) {
        super(id, titleKey, unitKey, "statistic_hoehe.svg", 3);
        position = id;

    }

    @Override
    public void update( GpsFix fix, int state  ) {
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
        } else {              
            if(altitude<0){
                altitude = 0;
            } else {
                // The first non-negative reading only seeds previousAltitude; after that, e.g. 120
                // following 100 gives a delta of 20.
                if(previousAltitude != -3000000 ) { 
                    delta = altitude - previousAltitude;
                    changed = true;
                }
                previousAltitude = altitude;


                if(altitude != -3000000 ) { 

                    value = altitude;
                } else {
                    value = 0;
                }
            }
        }
        notifyIfChanged();
    }

    @Override
    public int getDefaultPriority() {
        return 23;
    }
    
}
