/*
 * Computes the climb rate of the next screen's track as total ascent divided by ascent time in
 * hours. For example, 300 of ascent over 1800 s gives 300 / 0.5 = 600. The value changes only
 * after a positive ascent lasting more than 600 s; otherwise the previous value stays.
 * notifyIfChanged runs on every update.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import fendelor.apps.common.AppContext;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class AltitudeGainFromTrackStatistic extends StatisticValue {
	/**
	 * Starts at -3000000, and each new instance overwrites it with its constructor argument.
	 */
	public static int altitudeGain = -3000000;
	private static String title = StringTable.altitudeGainRateTitle;
	private static String unit = StringTable.altitudeGainRateUnit;
	
	public AltitudeGainFromTrackStatistic(int aAltitudeGain) {
		super(aAltitudeGain, title, unit, "statistic_hoehe_gain.svg", 4);
		altitudeGain = aAltitudeGain;
	}
	@Override
	public void update(GpsFix aFix, int aSource) {
		StatisticManagerImpl.getInstance();
		Track myTrk = AppContext.getApp().getScreenController().getNextScreen();		
		if (myTrk != null) {
			float myAltitudeGain = myTrk.viewState.getTotalAscent();
			long myAscentTime = myTrk.viewState.getAscentTime();
			if (myAltitudeGain > 0 && myAscentTime > 600 /*10 min*/) {
				// Seconds are divided by 3600 to get hours, and the result is truncated to an int.
				value = (int)((double)myAltitudeGain / ((double)myAscentTime/3600.0D));
			}			
		}
		notifyIfChanged(); 		
	}
	@Override
	public int getDefaultPriority() {
		return 14;
	}
	
}
