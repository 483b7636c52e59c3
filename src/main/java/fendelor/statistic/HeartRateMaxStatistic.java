/*
 * Keeps the highest heart-rate reading seen across updates.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;

public class HeartRateMaxStatistic extends HeartRateStatistic {
	public static int maxHeartRate = -3000000;
	public HeartRateMaxStatistic(int aValue) {
		super(aValue, StringTable.heartRateMaxTitle, StringTable.heartRateMaxUnit, "statistic_heartrate_max.svg", 3);
		maxHeartRate = aValue;
	}
	@Override
	public void update(GpsFix aFix, int aSource) {
		int myHeartRate = readHeartRate();
		// && binds tighter than ||: a non-negative reading at least the current value replaces it,
		// and while the value is still -3000000 any reading does. For example, at 120 a reading of
		// 130 gives 130 and 110 leaves 120. Listeners are notified only when the value is
		// assigned.
		if (myHeartRate >= 0 && value <= myHeartRate || value == -3000000) { value = myHeartRate; notifyIfChanged();  } 
	}
	@Override
	public int getDefaultPriority() {
		return 15;
	}
	
}
