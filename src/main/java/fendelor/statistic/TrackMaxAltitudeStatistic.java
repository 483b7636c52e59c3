/*
 * Shows the altitude of the next screen's track anchorPoint, read once while value equals -3000000
 * and kept afterwards. The constructor logs a hint when this id is below
 * AltitudeStatistic.position.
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

public class TrackMaxAltitudeStatistic extends StatisticValue {

    public static int position = -3000000;
    private static String titleKey = StringTable.MAX_ALTITUDE_TITLE;
    private static String unitKey  = StringTable.MAX_ALTITUDE_UNIT;
    
    private StatisticManager       statisticManager = null;
    private int altitudePosition = -3000000;

    private int maxAltitude = -3000000;
    private int lastAltitude = -3000000;

    public TrackMaxAltitudeStatistic(int id) {
        super(id, titleKey, unitKey, "statistic_hoehe_max.svg", 4);

        position = id;
        altitudePosition = AltitudeStatistic.position;
        statisticManager = StatisticManagerImpl.getInstance();
        if(position < altitudePosition) {
            Logger.logHint("EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : "+titleKey);
        }
    }

    @Override
    public void update( GpsFix fix, int state ) {
         if(value == -3000000) {
            ScreenController sc = AppContext.getApp().getScreenController();
              Track t = sc.getNextScreen();
              // A missing track or anchor point leaves value at the marker, so the lookup is
              // retried on every update until both exist.
              if(t!=null && t.anchorPoint!=null) {
                  // Setting the value returns before notifyIfChanged, so the notification comes on
                  // the next call.
                  value = (int) t.anchorPoint.getAltitude();
                  return;
              }
         }
         notifyIfChanged();
    }
    
    @Override
    public void reset() {
        super.reset();
        maxAltitude = -3000000;
        lastAltitude = -3000000;
    }

    @Override
    public int getDefaultPriority() {
        return 18;
    }
    
}
