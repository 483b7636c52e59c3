package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): a bounding box in degrees.
 */
public class a_2 {
    public final double minLatitude;
    public final double minLongitude;
    public final double maxLatitude;
    public final double maxLongitude;

    /** Corners in any order: the smaller latitude and longitude become the minimum. */
    public a_2(double latitude1, double longitude1, double latitude2, double longitude2) {
        minLatitude = Math.min(latitude1, latitude2);
        maxLatitude = Math.max(latitude1, latitude2);
        minLongitude = Math.min(longitude1, longitude2);
        maxLongitude = Math.max(longitude1, longitude2);
    }

    /** True when the two boxes overlap (touching edges count). */
    public boolean a(a_2 other) {
        return other != null
                && maxLatitude >= other.minLatitude && minLatitude <= other.maxLatitude
                && maxLongitude >= other.minLongitude && minLongitude <= other.maxLongitude;
    }

    public boolean contains(double latitude, double longitude) {
        return latitude >= minLatitude && latitude <= maxLatitude
                && longitude >= minLongitude && longitude <= maxLongitude;
    }

    @Override
    public String toString() {
        return "[" + minLatitude + "," + minLongitude + "," + maxLatitude + "," + maxLongitude + "]";
    }
}
