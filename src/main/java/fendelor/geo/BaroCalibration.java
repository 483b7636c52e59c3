/*
 * Holds one barometer offset with the position and time it was taken, and grades it VALID,
 * ALMOSTINVALID or INVALID by age and by distance from that position. load builds it with its
 * limits and reads a stored string. applyCalibration replaces the offsets, and save writes them
 * back in the semicolon format that deserialize reads. evaluate reuses a VALID grade for a number
 * of calls before recomputing, and these calls refresh the display texts as they go.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;
import shared.onyx.microedition.lcdui.PropertyStore;

public class BaroCalibration {

	public enum CalibrationValidity {
		VALID, ALMOSTINVALID, INVALID
	}

	private Coordinate referencePosition;
	private int offsetMeters;
	private long calibratedAt;
	private int maxDistance;
	private long maxAge;
	private int maxDistanceScaled;
	private long almostExpiredAge;
	private int usageCount;
	private CalibrationValidity status;
	private String offsetText;
	private String statusText;
	private int gpsOffset;

	private BaroCalibration() {
	}

	public void applyCalibration(GpsFix pos, int newOffsetMeters, int gpsOffset) {
		referencePosition = pos.getPosition().copy();
		calibratedAt = System.currentTimeMillis();
		offsetMeters = newOffsetMeters;
		status = CalibrationValidity.VALID;
		usageCount = 0;
		this.gpsOffset = gpsOffset;
		offsetText = "\n BaroOffset = " + newOffsetMeters + " m";
		statusText = "\n Offsetstatus: Gültig";
	}

	public int getOffsetMeters() {
		return offsetMeters;
	}

	public int getGpsOffset() {
		return gpsOffset;
	}

	public void save(PropertyStore store) {
		store.setValue("baroCalibration", serialize());
	}

	public static BaroCalibration load(PropertyStore store, int baroDistance,
			long baroAge, float percent) {
		BaroCalibration calibration = new BaroCalibration();
		calibration.maxDistance = baroDistance;
		calibration.maxAge = baroAge;
		// With the default arguments (100000, 72,000,000 ms, 0.80), these come to 80000 and
		// 57,600,000 ms, which is 16 hours; past either, the offset is only ALMOSTINVALID.
		calibration.maxDistanceScaled = (int) (baroDistance * percent);
		calibration.almostExpiredAge = (int) (baroAge * percent);
		calibration.usageCount = 0;
		String str = store.getValue("baroCalibration");
		if (str != null) {
			calibration.deserialize(str);
		}
		// set fallback labels
		calibration.offsetText = "\n Offset Unavailable";
		calibration.statusText = "\n Status: Unavailable";
		return calibration;
	}

	public CalibrationValidity evaluate(GpsFix pos) {
		// status starts null, so the first call always computes. A VALID grade is reused for 10
		// calls, and usageCount is only reset by applyCalibration, so after that every call
		// recomputes.
		if (status == null || status != CalibrationValidity.VALID
				|| usageCount >= 10) {
			status = computeStatus(pos);
		} else {
			usageCount++;
		}
		return status;
	}

	public String getDisplayText() {
		return offsetText + statusText;
	}

	private CalibrationValidity computeStatus(GpsFix pos) {
		if (referencePosition == null || calibratedAt == 0) {
			statusText = "\n Status: Ungültig: Wird kalibriert";
			return CalibrationValidity.INVALID;
		}
		long now = System.currentTimeMillis();
		Coordinate here = pos.getPosition();
		long age = now - calibratedAt;
		double distance = here.greatCircleMeters(referencePosition);
		// Hard limits are checked before the scaled ones. With the defaults, age 17 h and distance
		// 10 km pass both hard limits but exceed 16 h, giving ALMOSTINVALID.
		if (age > maxAge) {
			statusText = "\n Status: Ungültig: wird kalibriert";
			return CalibrationValidity.INVALID;
		}
		if (distance > maxDistance) {
			statusText = "\n Status: Ungültig: wird kalibriert";
			return CalibrationValidity.INVALID;
		}
		if (age > almostExpiredAge) {
			statusText = "\n Status: Halbgültig: Wird kalibriert";
			return CalibrationValidity.ALMOSTINVALID;
		}
		if (distance > maxDistanceScaled) {
			statusText = "\n Status: Halbgültig: Wird kalibrier";
			return CalibrationValidity.ALMOSTINVALID;
		}
		statusText = "\n Status: Gültig";
		return CalibrationValidity.VALID;
	}

	/**
	 * Field order is lat;lon;alt;offset;calibratedAt;gpsOffset, matching the indices deserialize
	 * reads.
	 */
	String serialize() {
		String str = "";
		str += referencePosition.getLatitude() + ";";
		str += referencePosition.getLongitude() + ";";
		str += referencePosition.getAltitude() + ";";
		str += offsetMeters + ";";
		str += calibratedAt + ";";
		str += gpsOffset;
		return str;
	}

	void deserialize(String str) {
		String[] fields = str.split(";");
		// With fewer than six fields the object stays uncalibrated, and a malformed number throws
		// NumberFormatException out of load.
		if (fields.length >= 6) {
			Double lat = Double.parseDouble(fields[0]);
			Double lon = Double.parseDouble(fields[1]);
			Float altitude = Float.parseFloat(fields[2]);
			referencePosition = new Coordinate(lat.doubleValue(), lon
					.doubleValue(), altitude.floatValue());
			offsetMeters = Integer.parseInt(fields[3]);
			calibratedAt = Long.parseLong(fields[4]);
			gpsOffset = Integer.parseInt(fields[5]);
			offsetText = "\n BaroOffset = " + offsetMeters + " m";
			statusText = "\n Offsetstatus: Ungültig";
		}
	}
}
