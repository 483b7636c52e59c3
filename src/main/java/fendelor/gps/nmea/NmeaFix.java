package fendelor.gps.nmea;

import shared.onyx.geo.Coordinate;
import shared.onyx.geo.Label;
import shared.onyx.track.Routable;

/**
 * A fix assembled from NMEA sentences. The GpsFix getters follow the meaning the rest of the app
 * gives them (see LocationTracker.buildFix): getSpeed is the horizontal accuracy in metres,
 * getPrecision the speed in m/s, getAccuracy the course in degrees, getQuality the satellite
 * count and getSatelliteCount the fix grade from -1 (no fix) to 4.
 */
public class NmeaFix implements Routable {
	Coordinate position = null;
	long time = 0;
	/** m/s, -1 unknown */
	float speed = -1;
	/** degrees, -1 unknown */
	float course = -1;
	/** horizontal accuracy in metres, -1 unknown */
	float accuracy = -1;
	int satellitesUsed = -1;
	int satellitesInView = -1;
	boolean active = false;
	private final Label label = new Label();

	NmeaFix() {
	}

	NmeaFix(NmeaFix other) {
		position = other.position == null ? null : new Coordinate(other.position);
		time = other.time;
		speed = other.speed;
		course = other.course;
		accuracy = other.accuracy;
		satellitesUsed = other.satellitesUsed;
		satellitesInView = other.satellitesInView;
		active = other.active;
	}

	public void setPosition(Coordinate position) {
		this.position = position;
	}

	public void setCourse(float course) {
		this.course = course;
	}

	public void setSpeed(float speed) {
		this.speed = speed;
	}

	public void setAccuracy(float accuracy) {
		this.accuracy = accuracy;
	}

	/**
	 * No barometer reading comes with NMEA.
	 */
	@Override
	public Integer getCount() {
		return null;
	}

	@Override
	public Coordinate getPosition() {
		return position;
	}

	@Override
	public long getTime() {
		return time;
	}

	@Override
	public float getSpeed() {
		return accuracy;
	}

	/**
	 * The vertical accuracy is not known, 0 as in LocationTracker.
	 */
	@Override
	public float getCourse() {
		return 0f;
	}

	@Override
	public boolean isFixed() {
		return active;
	}

	@Override
	public float getAccuracy() {
		return course;
	}

	@Override
	public float getPrecision() {
		return speed;
	}

	/**
	 * Graded with the thresholds of LocationTracker: with a known satellite count 4 needs an
	 * accuracy below 50 m and more than 4 satellites, 3 below 150 m and more than 3, 2 below 300 m
	 * and more than 2; 1 below 1500 m or with more than 2 satellites.
	 */
	@Override
	public int getSatelliteCount() {
		if (!active) return -1;
		boolean haveAccuracy = accuracy > 0f;
		int satellites = satellitesUsed;
		if (satellites != -1) {
			if (haveAccuracy && accuracy < 50 && satellites > 4) return 4;
			if (haveAccuracy && accuracy < 150 && satellites > 3) return 3;
			if (haveAccuracy && accuracy < 300 && satellites > 2) return 2;
			if (haveAccuracy && accuracy < 1500 || satellites > 2) return 1;
			return 0;
		}
		if (haveAccuracy && accuracy < 50) return 4;
		if (haveAccuracy && accuracy < 150) return 3;
		if (haveAccuracy && accuracy < 300) return 2;
		if (haveAccuracy && accuracy < 1500) return 1;
		return 0;
	}

	/**
	 * Satellites used for the fix (GGA), or those in view (GSV) while no GGA was seen.
	 */
	@Override
	public int getQuality() {
		return satellitesUsed >= 0 ? satellitesUsed : satellitesInView;
	}

	/**
	 * A satellite fix, never 131072 (network).
	 */
	@Override
	public int getMode() {
		return 0;
	}

	@Override
	public Label getLabel() {
		return label;
	}

	@Override
	public boolean isVisible() {
		return position != null && position.isValid();
	}

	@Override
	public boolean isActive() {
		return active && isVisible();
	}

	@Override
	public String toString() {
		return "NMEA lat=" + (position == null ? "-" : position.getLatitude() + ";lon=" + position.getLongitude()
				+ ";alt=" + position.getAltitude()) + ";accuracy=" + accuracy + ";course=" + course + ";speed="
				+ speed + ";satellites=" + satellitesUsed + "/" + satellitesInView + ";active=" + active;
	}
}
