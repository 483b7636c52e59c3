/*
 * Computes the climb rate of the current screen's track, as total ascent per hour of ascent time.
 * For example, 200 of ascent over 3600 s gives 200. Updates wait until there is positive ascent
 * lasting more than 600 s, and until then the previous value remains. Each construction overwrites
 * the shared static field.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import fendelor.apps.common.AppContext;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class AltitudeGainStatistic extends StatisticValue {
	public static int altitudeGain = -3000000;
	private static String title = StringTable.altitudeGainRateTitle;
	private static String unit = StringTable.altitudeGainRateUnit;
	
	public AltitudeGainStatistic(int aAltitudeGain) {
		super(aAltitudeGain, title, unit, "statistic_hoehe_gain.svg", 3);
		altitudeGain = aAltitudeGain;
	}
	@Override
	public void update(GpsFix aFix, int aSource) {
		StatisticManagerImpl.getInstance();
		Track myTrk = AppContext.getApp().getScreenController().getCurrentScreen();		
		if (myTrk != null) {
			float myAltitudeGain = myTrk.viewState.getTotalAscent();
			long myAscentTime = myTrk.viewState.getAscentTime();
			// Ascent time is converted from seconds to hours before dividing, and the rate is
			// truncated to an int.
			if (myAltitudeGain > 0 && myAscentTime > 600 /*10 min*/) {
				value = (int)((double)myAltitudeGain / ((double)myAscentTime/3600.0D));
			}			
		}
		notifyIfChanged(); 		
	}
	@Override
	public int getDefaultPriority() {
		return 13;
	}
	
}
