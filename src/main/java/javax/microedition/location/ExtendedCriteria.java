/*
 * Offers horizontal and vertical accuracy, power level and combined speed and bearing settings on
 * top of Android's Criteria. Android keeps a single accuracy value, so setHorizontalAccuracy and
 * setVerticalAccuracy overwrite each other and both getters return the last value set:
 * setHorizontalAccuracy(1) then setVerticalAccuracy(2) leaves both at 2.
 */
package javax.microedition.location;

import android.location.Criteria;

public class ExtendedCriteria extends Criteria {

	public boolean isCostAllowedEnabled() {
		return super.isCostAllowed();
	}

	@Override
	public int getVerticalAccuracy() {
		return super.getAccuracy();
	}

	@Override
	public int getHorizontalAccuracy() {
		return super.getAccuracy();
	}

	@Override
	public boolean isAltitudeRequired() {
		return super.isAltitudeRequired();
	}

	@Override
	public void setHorizontalAccuracy(int horizontalAccuracy) {
		super.setAccuracy(horizontalAccuracy);
	}

	@Override
	public void setVerticalAccuracy(int verticalAccuracy) {
		super.setAccuracy(verticalAccuracy);
	}

	public void setPowerLevel(int powerLevel) {
		super.setPowerRequirement(powerLevel);
	}
	
	@Override
	public void setCostAllowed(boolean costAllowed) {
		super.setCostAllowed(costAllowed);
	}
	
	/**
	 * One flag drives both speed and bearing; this method cannot set them apart.
	 */
	public void setSpeedAndBearingRequired(boolean costAllowed) {
		super.setSpeedRequired(costAllowed);
		super.setBearingRequired(costAllowed);
	}
	
	@Override
	public void setAltitudeRequired(boolean altitudeRequired) {
		super.setAltitudeRequired(altitudeRequired);
	}
}
