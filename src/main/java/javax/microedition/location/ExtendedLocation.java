/*
 * Copies an Android Location and adds a satellites value, a GPS-origin flag and a fix type
 * reported when altitude is present. A satellite count can also be read from the copied extras
 * under the key satellites, and toCoordinates turns the location into QualifiedCoordinates.
 */
package javax.microedition.location;

import android.location.Location;
import android.os.Bundle;

public class ExtendedLocation extends Location {
	
	Integer satellites;
	boolean fromGps;
	int fallbackCode;

	protected ExtendedLocation(Location location, boolean fromGps) {
		this(location, fromGps, null);
	}
	
	protected ExtendedLocation(Location location, boolean fromGps, Bundle extras) {
		// The copy constructor takes over all fields, extras included; a non-null extras argument
		// then replaces them.
		super(location);
		if (extras != null) {
			super.setExtras(extras);
		}
		this.fromGps = fromGps;
	}
	
	public Integer getSatellites() {
		return satellites;
	}
	
	public void setSatellites(Integer satellites) {
		this.satellites = satellites;
	}
	
	public boolean isFromGps() {
		return fromGps;
	}
	
	public long getTimeMillis() {
		return getTime();
	}
	
	public QualifiedCoordinates toCoordinates() {
		// Doubles are narrowed to float, and Android's single accuracy serves as both the
		// horizontal and the vertical accuracy.
		return new QualifiedCoordinates(
				(float) getLatitude(),
				(float) getLongitude(),
				(float) getAltitude(),
				getAccuracy(),
				getAccuracy());
	}
	
	@Override
	public float getSpeed() {
		return super.getSpeed();
	}
	
	public float getBearingValue() {
		return super.getBearing();
	}
	
	public void setFixType(int fallbackFixType) {
		this.fallbackCode = fallbackFixType;
	}
	
	public int getFixType() {
		// a location without altitude always reports fix type 131072
		if ((int) getAltitude() == 0) {
			return 131072;
		}
		return fallbackCode;
	}
	
	public int getSatelliteCount() {
		try {
			String satellitesValue = this.getExtraString("satellites");
			if (satellitesValue != null) {
				// The extra is read as text first, so an Integer 7 and a String "7" both give 7; a
				// missing or non-numeric value gives -1.
				return Integer.parseInt(satellitesValue);
			}
		} catch (Exception e) {}
		return -1;
	}

	public String getExtraString(String name) {
		Bundle extras = super.getExtras();
		if (extras != null) {
			Object obj = extras.get(name);
			if (obj != null) {
				return obj.toString();
			}
		}
		return null;
	}
}
