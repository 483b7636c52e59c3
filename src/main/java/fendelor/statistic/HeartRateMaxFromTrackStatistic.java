/*
 * Finds the highest heart rate recorded in the next screen's track. It scans only while the value
 * is still -3000000, so once set it is never recomputed.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.track.TrackPoint;
import fendelor.apps.common.AppContext;

public class HeartRateMaxFromTrackStatistic extends HeartRateStatistic {
	public static int maxHeartRate = -3000000;
	public HeartRateMaxFromTrackStatistic(int aValue) {
		super(aValue, StringTable.heartRateMaxTitle, StringTable.heartRateMaxUnit, "statistic_heartrate_max.svg", 4);
		maxHeartRate = aValue;
	}
	@Override
	public void update(GpsFix aFix, int aSource) {

		if (value == -3000000) {
			Track myTrack = AppContext.getApp().getScreenController().getNextScreen();
			if (myTrack != null) {
				// The maximum starts at 0, so an empty track or one with only negative readings
				// gives 0.
				int myMaxRate = 0;
				for (TrackPoint trkPnt : myTrack.getPoints()) {
					int tmp = trkPnt.getHeartRate();
					myMaxRate = Math.max(tmp, myMaxRate);
				}
				value = myMaxRate;
			}
		}
		notifyIfChanged(); 		
	}
	@Override
	public int getDefaultPriority() {
		return 15;
	}
	
}
