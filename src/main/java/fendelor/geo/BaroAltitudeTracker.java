/*
 * Corrects the barometer altitude on each GPS fix with a stored offset, and re-derives that offset
 * from a terrain elevation model when needed. processReading asks BaroCalibration whether the
 * offset still holds and lets StabilityGate look for drift while it is VALID. It feeds
 * recordSample whenever the offset is stale, missing or flagged. recordSample averages model,
 * barometer and GPS heights over five accepted samples, then applies and saves the new offsets.
 * sampleCount and calibrated are static, so every instance shares them.
 */
package fendelor.geo;

import shared.onyx.elevation.ElevationModel;
import shared.onyx.filter2.WeightedAverageFilter;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.geo.Label;
import shared.onyx.microedition.lcdui.PropertyStore;
import fendelor.geo.BaroCalibration.CalibrationValidity;

public class BaroAltitudeTracker {
	/**
	 * Time a stale or flagged offset was first seen, or 0 while none is pending; reset after each
	 * completed calibration.
	 */
	private long invalidSince;
	private ElevationModel heightModel;
	private WeightedAverageFilter baroFilter;
	private WeightedAverageFilter modelFilter;
	private WeightedAverageFilter gpsFilter;
	private static int sampleCount;
	private static boolean calibrated;
	private PropertyStore recordStore;
	private BaroCalibration calibration;
	/**
	 * Despite the name, this is the minimum satellite count a fix needs to be sampled; it starts
	 * at 4 and drops to 3 after five minutes of waiting.
	 */
	private int requiredSamples;
	private StabilityGate stabilityGate;

	public BaroAltitudeTracker(ElevationModel heightModel, PropertyStore store) {
		this(heightModel, store, 100_000, 20 * 60 * 60 * 1000L, 0.80f);
	}

	public BaroAltitudeTracker(ElevationModel heightModel, PropertyStore store,
			int baroDistance, long baroAge, float percent) {
		this.heightModel = heightModel;
		baroFilter = new WeightedAverageFilter(5);
		modelFilter = new WeightedAverageFilter(5);
		gpsFilter = new WeightedAverageFilter(5);
		recordStore = store;
		calibration = BaroCalibration.load(store, baroDistance, baroAge, percent);
		requiredSamples = 4;
		stabilityGate = new StabilityGate(5, 15 * 60 * 1000L, 2500, requiredSamples);
	}

	/**
	 * The raw barometer value comes from getCount, and fixes without one are left untouched. When
	 * the offset is INVALID, the uncorrected reading still overwrites the position's altitude.
	 */
	public void processReading(GpsFix fix) {
		Coordinate pos = fix.getPosition();
		Integer baro = fix.getCount();
		if (baro == null)
			return;
		int baroAlt = baro.intValue();
		String apa = "\n \n --- Barometer Test Infos ---- \n";
		// in this mode the fix carries no GPS altitude
		if (fix.getMode() == 131072) {
			apa += "\n GPS Höhe: ---";
		} else {
			apa += "\n GPS Höhe: " + (int) pos.getAltitude();
		}
		CalibrationValidity status = calibration.evaluate(fix);
		int satellites = fix.getSatelliteCount();
		if (status == CalibrationValidity.VALID
				|| status == CalibrationValidity.ALMOSTINVALID) {
			baroAlt = baro.intValue() + calibration.getOffsetMeters();
			if (status == CalibrationValidity.VALID) {
				int gpsAltitude = (int) pos.getAltitude();
				// calibrated is reassigned on every VALID reading, so a true result from the gate
				// adds at most one sample, on that reading only.
				calibrated = stabilityGate.shouldCalibrate(gpsAltitude, baroAlt,
						satellites, calibration);
			}
		}
		if (status == CalibrationValidity.ALMOSTINVALID
				|| status == CalibrationValidity.INVALID || calibrated) {
			if (satellites >= requiredSamples) {
				recordSample(fix);
			}
			if (invalidSince == 0) {
				invalidSince = System.currentTimeMillis();
			} else {
				if (System.currentTimeMillis() - invalidSince > (5 * 60 * 1000)) {
					requiredSamples = 3;
				}
			}
		}
		pos.setAltitude(baroAlt);
		apa += "\n Höhe (Baro): " + (int) pos.getAltitude();
		Label lab = fix.getLabel();
		lab.setText(lab.getText() + apa + calibration.getDisplayText());
	}

	private void recordSample(GpsFix pos) {
		Integer baroReading = pos.getCount();
		int gpsAltitude = (int) pos.getPosition().getAltitude();
		if (baroReading != null) {
			int modelHeight = modelHeight(pos);
			if (modelHeight >= 0) {
				int filteredModel = modelFilter.add(modelHeight, 1);
				int filteredBaro = baroFilter.add(baroReading.intValue(), 1);
				int filteredGps = gpsFilter.add(gpsAltitude, 1);
				sampleCount++;
				if (sampleCount == 5) {
					// Both offsets lift the averages to the model height: model 500, baro 470, GPS
					// 520 give offset 30 and gpsOffset -20, so a later raw baro 470 is shown as
					// 500.
					int offset = filteredModel - filteredBaro;
					int gpsOffset = filteredModel - filteredGps;
					calibration.applyCalibration(pos, offset, gpsOffset);
					calibration.save(recordStore);
					invalidSince = 0;
					requiredSamples = 4;
					sampleCount = 0;
					calibrated = false;
				}
			}
		}
	}

	private int modelHeight(GpsFix pos) {
		ElevationModel tmpModel = this.heightModel;
		Coordinate coordinate = pos.getPosition();
		// Returns -1 when there is no model or position, or when the lookup throws. It also
		// returns -1 when the slope is 40 degrees or more and the altitude is positive, so real
		// heights below zero are rejected too.
		if (tmpModel != null && coordinate != null) {
			try {
				int[] heightAndAngle = tmpModel.getElevationAndSlope(coordinate);
				int meters = heightAndAngle[0];
				int degrees = heightAndAngle[1];
				// steep terrain is only trusted when no altitude is known yet
				if (coordinate.getAltitude() <= 0 || degrees < 40) {
					return meters;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -1;
	}
}
