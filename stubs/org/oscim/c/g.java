package org.oscim.c;

/**
 * Stand-in for the vector map renderer (not the real library): the Mercator projection between
 * degrees and the unit square (x and y run from 0 to 1, y grows southwards).
 */
public final class g {
    /** Largest latitude the projection covers. */
    public static final double LIMIT_LATITUDE = 85.05112877980659;

    private g() {
    }

    /** Latitude in degrees to y in 0..1. */
    public static double a(double latitude) {
        double lat = Math.max(-LIMIT_LATITUDE, Math.min(LIMIT_LATITUDE, latitude));
        double sinLat = Math.sin(lat * (Math.PI / 180));
        return 0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI);
    }

    /** y in 0..1 to latitude in degrees. */
    public static double b(double y) {
        return 90 - 360 * Math.atan(Math.exp((y - 0.5) * (2 * Math.PI))) / Math.PI;
    }

    /** Longitude in degrees to x in 0..1. */
    public static double c(double longitude) {
        return (longitude + 180.0) / 360.0;
    }

    /** x in 0..1 to longitude in degrees. */
    public static double d(double x) {
        return 360.0 * (x - 0.5);
    }
}
