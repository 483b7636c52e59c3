package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): a geographic point (GeoPoint),
 * latitude and longitude in degrees.
 */
public class c {
    private final double latitude;
    private final double longitude;

    public c(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    /** Latitude in degrees. */
    public double a() {
        return latitude;
    }

    /** Longitude in degrees. */
    public double b() {
        return longitude;
    }

    @Override
    public String toString() {
        return "[lat=" + latitude + ",lon=" + longitude + "]";
    }
}
