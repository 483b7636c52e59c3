/*
 * Converts latitude and longitude on a chosen ellipsoid into a UTM zone, a latitude band, an
 * easting and a northing, using the transverse Mercator series with scale factor k0. toUtm
 * normalizes the longitude and picks the zone, including the Norway and Svalbard exceptions. It
 * then evaluates the meridian arc and the series terms around the zone's central meridian, and
 * asks LatBandLetter for the band.
 */
package fendelor.geo;

public class UtmConverter {
	private static final double k0 = 0.9996;

	public static UtmCoordinate toUtm(int ellipsoidCode, final float latI,
			final float lonI) {
        Ellipsoid ell = Ellipsoids.byIndex(ellipsoidCode);
        double lat = latI;
        double lon = lonI;
        double a = ell.semiMajorAxis;
        double eSquared = ell.eccentricitySquared;
        double latRad;
        double lonRad;
        double lonOriginRad;
        double k0ePrime;
        double M;
        double x;
        double y;
        double N;
        double T;
        double A;
        int zone;
        char band;
        latRad = lat * DEG_2_RAD;
        lon = lon + 180d;
        // Removes whole turns: 190 becomes 370, then 10, then -170.
        lon = lon - ((int) (lon / 360) * 360) - 180;
        lonRad = lon * DEG_2_RAD;
        // Six-degree zones counted from -180; longitude 8.5 gives 188.5/6 + 1, truncated to 32.
        zone = (int) ((lon + 180) / 6) + 1;
        if ((56.0 <= lat) && (lat < 64.0) && (3.0 <= lon) && (lon < 12.0)) {
            zone = 32;
        }
        if ((72.0 <= lat) && (lat < 84.0)) {
            if ((0.0 <= lon) && (lon < 9.0)) {
                zone = 31;
            } else if ((9.0 <= lon) && (lon < 21.0)) {
                zone = 33;
            } else if ((21.0 <= lon) && (lon < 33.0)) {
                zone = 35;
            } else if ((33.0 <= lon) && (lon < 42.0)) {
                zone = 37;
            }
        }
        // Central meridian of the zone in radians; zone 32 gives 9 degrees.
        lonOriginRad = ((zone - 1) * 6 - 180 + 3) * DEG_2_RAD;
        // k0ePrime holds e²/(1−e²) and is not multiplied by k0; it feeds C and the fifth- and
        // sixth-order terms.
        k0ePrime = (eSquared) / (1.0 - eSquared);
        N = a / Math.sqrt(1 - eSquared * Math.sin(latRad) * Math.sin(latRad));
        T = Math.tan(latRad) * Math.tan(latRad);
        double C = k0ePrime * Math.cos(latRad) * Math.cos(latRad);
        A = Math.cos(latRad) * (lonRad - lonOriginRad);
        M = a
                * ((1.0
                        - eSquared / 4.0
                        - 3.0 * eSquared * eSquared / 64.0
                        - 5.0 * eSquared * eSquared * eSquared / 256.0)
                * latRad
                - (3.0 * eSquared / 8.0 + 3.0 * eSquared * eSquared / 32.0 + 45.0
                        * eSquared * eSquared * eSquared / 1024.0)
                * Math.sin(2 * latRad)
                + (15.0 * eSquared * eSquared / 256.0 + 45.0 * eSquared * eSquared
                        * eSquared / 1024.0) * Math.sin(4 * latRad)
                - 35.0 * eSquared * eSquared * eSquared / 3072.0 * Math.sin(6 * latRad));
        // Adds a false easting of 500000 m so eastings stay positive across the zone.
        x = k0
                * N
                * (A + (1 - T + C) * A * A * A / 6.0 + (5 - 18.0 * T + T * T + 72
                        * C - 58.0 * k0ePrime)
                        * A * A * A * A * A / 120.0) + 500000.0;
        y = k0
                * (M + N * Math.tan(latRad) * (A * A / 2.0 + (5.0 - T + 9.0 * C + 4.0
                        * C * C)
                        * A * A * A * A / 24.0 + (61.0 - 58.0 * T + T * T + 600 * C - 330
                        * k0ePrime)
                        * A * A * A * A * A * A / 720.0));
        float northing = (float) y;
        // Southern latitudes add a false northing of 10,000,000 m.
        if (lat < 0.0) {
            northing = northing + 10000000.0f;
        }
        band = LatBandLetter(lat);
        // Northing is passed before easting.
        return new UtmCoordinate(northing, (float) x,
                zone, band);
    }

    /**
     * X includes 84 exactly, and latitude 47 falls in [40,48) at index 15, giving 'T'.
     */
    private static char LatBandLetter(final double Lat) {
        if (Lat >= 72.0 && Lat <= 84.0)
            return 'X'; /* X spans 72-84 */

        String BandLetters = "CDEFGHJKLMNPQRSTUVW"; /* string with no "I" or "O" */

        /* 8 degree bands starting with C at -80 */
        for (int idx = 0; idx < BandLetters.length(); idx++) {
            double minLat = -80 + 8 * idx;
            if (Lat >= minLat && Lat < minLat + 8)
                return BandLetters.charAt(idx);
        }
        return 'Z'; /* invalid */
    }

	private static final double DEG_2_RAD = 0.0174532925199432957692369076848861271344287188854172545609719144;
}
