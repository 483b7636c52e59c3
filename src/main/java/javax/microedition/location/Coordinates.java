package javax.microedition.location;

/**
 * Holds a latitude, a longitude and an altitude.
 */
public class Coordinates {
	/**
	 * Latitude.
	 */
	private float latitude;

	/**
	 * Longitude.
	 */
	private float longitude;

	/**
	 * Altitude.
	 */
	private float altitude;
	
	private static float buffer[] = new float[1];

	/**
	 * Instantiates a new coordinates.
	 *
	 * @param latitude
	 *            the latitude
	 * @param longitude
	 *            the longitude
	 * @param altitude
	 *            the altitude
	 */
	public Coordinates(float latitude, float longitude, float altitude) {
		// Range checks run through the setters. Altitude is stored unchecked.
		setLatitude(latitude);
		setLongitude(longitude);
		this.altitude = altitude;
	}

	/**
	 * Gets the latitude.
	 *
	 * @return the latitude
	 */
	public float getLatitude() {
		return latitude;
	}

	/**
	 * Gets the longitude.
	 *
	 * @return the longitude
	 */
	public float getLongitude() {
		return longitude;
	}

	/**
	 * Gets the altitude.
	 *
	 * @return the altitude
	 */
	public float getAltitude() {
		return altitude;
	}

	/**
	 * Sets the latitude
	 *
	 * @param latitude
	 *            the new latitude
	 */
	public void setLatitude(float latitude) {
	    // Both ends are inclusive, so -90.0 and 90.0 are accepted.
	    RangeChecks.checkRange(latitude, -90.0F, 90.0F, "Latitude out of range [-90.0, 90]: ");
		this.latitude = latitude;
	}

	/**
	 * Sets the longitude.
	 *
	 * @param longitude
	 *            the new longitude
	 */
	public void setLongitude(float longitude) {
	    RangeChecks.checkRange(longitude, -180.0F, 180.0F, "Longitude out of range [-180.0, 180): ");
	    // Longitude is half-open. -180.0 is accepted, but 180.0 is rejected by this explicit test.
	    if (longitude == 180.0F) {
	        throw new IllegalArgumentException("Longtitude out of range [-180.0, 180): " + longitude);
	    }
		this.longitude = longitude;
	}

}
