/*
 * Detects drift between a still-valid barometer offset and GPS altitude. It averages corrected
 * baro altitude and GPS altitude plus the stored gpsOffset over a window of accepted calls. At
 * each window end it compares the two, then refuses input for minInterval.
 */
package fendelor.geo;

import shared.onyx.filter2.WeightedAverageFilter;

public class StabilityGate {
	private int window;
	private long minInterval;
	private int threshold;
	private long lastCheck;
	private WeightedAverageFilter referenceFilter;
	private WeightedAverageFilter measuredFilter;
	private int minHeight;
	private int count;

	public StabilityGate(int window, long minInterval, int threshold,
			int minHeight) {
		this.window = window;
		this.minInterval = minInterval;
		this.threshold = threshold;
		// Backdating lastCheck lets the very first call pass the interval check.
		lastCheck = System.currentTimeMillis() - minInterval;
		referenceFilter = new WeightedAverageFilter(window);
		measuredFilter = new WeightedAverageFilter(window);
		this.minHeight = minHeight;
		this.count = 0;
	}

	public boolean shouldCalibrate(int gpsAltitude, int baroAltitude,
			int satelliteCount, BaroCalibration calibration) {
		long now = System.currentTimeMillis();
		if (now - lastCheck < minInterval) {
			return false;
		}
		if (satelliteCount < minHeight) {
			return false;
		}
		int avgRef = referenceFilter.add(baroAltitude, 1);
		int oldGpsOffset = calibration.getGpsOffset();
		int avgGps = measuredFilter.add(gpsAltitude + oldGpsOffset, 1);
		count++;
		if (count == window) {
			count = 0;
			lastCheck = System.currentTimeMillis();
			int diffOffsets = avgRef - avgGps;
			// Squaring drops the sign, so threshold 2500 means a gap of 50 m or more; 600 against
			// 540 gives 3600, which returns true.
			if (diffOffsets * diffOffsets >= threshold) {
				return true;
			}
		}
		return false;
	}
}
