package fendelor.geo;

/**
 * UTM and MGRS on the WGS-84 ellipsoid: conversion from and to latitude and longitude in degrees,
 * and the text forms used by CoordinateText and CoordinateForm. Grid values are in metres, easting
 * first. Zones and latitude bands follow UtmConverter, including the Norway and Svalbard
 * exceptions; the polar UPS areas are not covered.
 */
public class UtmFormatter {
	private static final double K0 = 0.9996;
	private static final double FALSE_EASTING = 500000d;
	private static final double FALSE_NORTHING_SOUTH = 10000000d;

	/** MGRS 100 km column letters of zone sets 1, 2 and 3 (zone % 3 == 1, 2, 0). */
	private static final String[] COLUMN_LETTERS = { "ABCDEFGH", "JKLMNPQR", "STUVWXYZ" };
	/** MGRS 100 km row letters; even zones start five letters later, at F. */
	private static final String ROW_LETTERS = "ABCDEFGHJKLMNPQRSTUV";
	/** Latitude bands of 8 degrees from -80, X spans 72 to 84. */
	private static final String BAND_LETTERS = "CDEFGHJKLMNPQRSTUVWX";

	/**
	 * Zone of a longitude by the plain 6 degree rule, 1 to 60: 8.5 gives 32.
	 */
	public static int zoneNumber(double lon) {
		int zone = (int) Math.floor((lon + 180d) / 6d) + 1;
		if (zone > 60) zone = 60;
		if (zone < 1) zone = 1;
		return zone;
	}

	/**
	 * @return easting and northing in the position's own zone; southern northings carry the
	 *         10000000 m false northing.
	 */
	public static double[] toUtm(double lat, double lon) {
		return project(lat, lon, zoneOf(lat, lon).zone);
	}

	/**
	 * Transverse Mercator on the central meridian of the given zone, so positions near a zone
	 * border can be expressed in the neighbouring zone too.
	 */
	public static double[] project(double lat, double lon, int zone) {
		Ellipsoid ell = Ellipsoids.byIndex(0);
		double a = ell.semiMajorAxis;
		double e2 = ell.eccentricitySquared;
		double ep2 = e2 / (1d - e2);
		double phi = Math.toRadians(lat);
		double lon0 = Math.toRadians((zone - 1) * 6 - 180 + 3);
		double sin = Math.sin(phi);
		double cos = Math.cos(phi);
		double tan = Math.tan(phi);
		double n = a / Math.sqrt(1d - e2 * sin * sin);
		double t = tan * tan;
		double c = ep2 * cos * cos;
		double dl = Math.toRadians(lon) - lon0;
		// keep the longitude difference within -180..180 degrees
		if (dl > Math.PI) dl -= 2 * Math.PI;
		if (dl < -Math.PI) dl += 2 * Math.PI;
		double aa = cos * dl;
		double m = meridianArc(a, e2, phi);
		double x = K0 * n * (aa + (1 - t + c) * Math.pow(aa, 3) / 6d
				+ (5 - 18 * t + t * t + 72 * c - 58 * ep2) * Math.pow(aa, 5) / 120d) + FALSE_EASTING;
		double y = K0 * (m + n * tan * (aa * aa / 2d + (5 - t + 9 * c + 4 * c * c) * Math.pow(aa, 4) / 24d
				+ (61 - 58 * t + t * t + 600 * c - 330 * ep2) * Math.pow(aa, 6) / 720d));
		if (lat < 0) y += FALSE_NORTHING_SOUTH;
		return new double[] { x, y };
	}

	/**
	 * Northern hemisphere grid values to latitude and longitude.
	 */
	public static double[] fromUtm(double easting, double northing, int zone) {
		return fromUtm(easting, northing, zone, false);
	}

	/**
	 * @param south true when the northing carries the southern false northing
	 * @return latitude and longitude in degrees
	 */
	public static double[] fromUtm(double easting, double northing, int zone, boolean south) {
		if (zone < 1 || zone > 60) throw new IllegalArgumentException("UTM zone " + zone);
		Ellipsoid ell = Ellipsoids.byIndex(0);
		double a = ell.semiMajorAxis;
		double e2 = ell.eccentricitySquared;
		double ep2 = e2 / (1d - e2);
		double x = easting - FALSE_EASTING;
		double y = south ? northing - FALSE_NORTHING_SOUTH : northing;
		double m = y / K0;
		double mu = m / (a * (1 - e2 / 4 - 3 * e2 * e2 / 64 - 5 * e2 * e2 * e2 / 256));
		double r = Math.sqrt(1 - e2);
		double e1 = (1 - r) / (1 + r);
		double phi1 = mu + (3 * e1 / 2 - 27 * Math.pow(e1, 3) / 32) * Math.sin(2 * mu)
				+ (21 * e1 * e1 / 16 - 55 * Math.pow(e1, 4) / 32) * Math.sin(4 * mu)
				+ (151 * Math.pow(e1, 3) / 96) * Math.sin(6 * mu)
				+ (1097 * Math.pow(e1, 4) / 512) * Math.sin(8 * mu);
		double sin = Math.sin(phi1);
		double cos = Math.cos(phi1);
		double tan = Math.tan(phi1);
		double n1 = a / Math.sqrt(1 - e2 * sin * sin);
		double t1 = tan * tan;
		double c1 = ep2 * cos * cos;
		double r1 = a * (1 - e2) / Math.pow(1 - e2 * sin * sin, 1.5);
		double d = x / (n1 * K0);
		double lat = phi1 - (n1 * tan / r1) * (d * d / 2
				- (5 + 3 * t1 + 10 * c1 - 4 * c1 * c1 - 9 * ep2) * Math.pow(d, 4) / 24
				+ (61 + 90 * t1 + 298 * c1 + 45 * t1 * t1 - 252 * ep2 - 3 * c1 * c1) * Math.pow(d, 6) / 720);
		double lon = (d - (1 + 2 * t1 + c1) * Math.pow(d, 3) / 6
				+ (5 - 2 * c1 + 28 * t1 - 3 * c1 * c1 + 8 * ep2 + 24 * t1 * t1) * Math.pow(d, 5) / 120) / cos;
		return new double[] { Math.toDegrees(lat), (zone - 1) * 6 - 180 + 3 + Math.toDegrees(lon) };
	}

	/**
	 * For example "32T E 500000" + sep + "N 5207230".
	 */
	public static String formatUtm(double lat, double lon, char sep) {
		UtmCoordinate grid = zoneOf(lat, lon);
		double[] en = project(lat, lon, grid.zone);
		return grid.zone + "" + grid.band + " E " + (long) en[0] + sep + "N " + (long) en[1];
	}

	/**
	 * Label and value pairs: zone, easting, northing.
	 */
	public static String[] utmParts(double lat, double lon) {
		UtmCoordinate grid = zoneOf(lat, lon);
		double[] en = project(lat, lon, grid.zone);
		return new String[] { "Zone", grid.zone + "" + grid.band, "E", String.valueOf((long) en[0]), "N",
				String.valueOf((long) en[1]) };
	}

	/**
	 * MGRS reference to the metre, for example "32T MN" + sep + "00000 07230".
	 * 
	 * @param withZone false leaves out the grid zone designator ("32T")
	 */
	public static String formatMgrs(double lat, double lon, boolean withZone, char sep) {
		String[] p = mgrs(lat, lon);
		return (withZone ? p[0] + " " : "") + p[1] + sep + p[2] + " " + p[3];
	}

	/**
	 * Label and value pairs: square, easting, northing.
	 */
	public static String[] mgrsParts(double lat, double lon) {
		String[] p = mgrs(lat, lon);
		return new String[] { "MGRS", p[0] + " " + p[1], "E", p[2], "N", p[3] };
	}

	/**
	 * Reads an MGRS reference such as "32T MN 00000 07230" or "32TMN0007"; spaces are optional and
	 * the digits may have any even count up to ten.
	 * 
	 * @return latitude and longitude in degrees, of the south-west corner of the referenced square
	 */
	public static double[] parseMgrs(String text) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char ch = text.charAt(i);
			if (!Character.isWhitespace(ch)) sb.append(Character.toUpperCase(ch));
		}
		String s = sb.toString();
		int pos = 0;
		while (pos < s.length() && pos < 2 && Character.isDigit(s.charAt(pos))) pos++;
		if (pos == 0 || s.length() < pos + 3) throw new IllegalArgumentException("MGRS: " + text);
		int zone = Integer.parseInt(s.substring(0, pos));
		if (zone < 1 || zone > 60) throw new IllegalArgumentException("MGRS: " + text);
		int band = BAND_LETTERS.indexOf(s.charAt(pos));
		String columns = COLUMN_LETTERS[(zone - 1) % 3];
		int column = columns.indexOf(s.charAt(pos + 1));
		int row = ROW_LETTERS.indexOf(s.charAt(pos + 2));
		String digits = s.substring(pos + 3);
		if (zone < 1 || zone > 60 || band < 0 || column < 0 || row < 0 || digits.length() % 2 != 0
				|| digits.length() > 10) {
			throw new IllegalArgumentException("MGRS: " + text);
		}
		for (int i = 0; i < digits.length(); i++) {
			if (!Character.isDigit(digits.charAt(i))) throw new IllegalArgumentException("MGRS: " + text);
		}
		int half = digits.length() / 2;
		// 2 digits give 10 km, 10 digits 1 m
		double scale = Math.pow(10, 5 - half);
		double e = half == 0 ? 0 : Integer.parseInt(digits.substring(0, half)) * scale;
		double n = half == 0 ? 0 : Integer.parseInt(digits.substring(half)) * scale;
		double easting = (column + 1) * 100000d + e;
		if (zone % 2 == 0) row = (row + 15) % 20;
		double northing = row * 100000d + n;
		// The row letters repeat every 2000 km; the band (about 900 km high) decides which cycle is
		// meant. Its southern edge on the central meridian is within a few km of its lowest
		// northing, so 100 km of slack is safe.
		boolean south = band < BAND_LETTERS.indexOf('N');
		double bandLat = -80 + 8 * band;
		double lowest = project(bandLat, (zone - 1) * 6 - 180 + 3, zone)[1];
		while (northing < lowest - 100000d) northing += 2000000d;
		return fromUtm(easting, northing, zone, south);
	}

	/**
	 * @return grid zone designator, 100 km square letters, 5-digit easting and northing
	 */
	private static String[] mgrs(double lat, double lon) {
		UtmCoordinate grid = zoneOf(lat, lon);
		double[] en = project(lat, lon, grid.zone);
		long e = (long) Math.floor(en[0]);
		long n = (long) Math.floor(en[1]);
		int column = (int) (e / 100000) - 1;
		int row = (int) ((n / 100000) % 20);
		if (grid.zone % 2 == 0) row = (row + 5) % 20;
		String columns = COLUMN_LETTERS[(grid.zone - 1) % 3];
		String square = "" + columns.charAt(Math.max(0, Math.min(7, column))) + ROW_LETTERS.charAt(row);
		return new String[] { grid.zone + "" + grid.band, square, pad5(e % 100000), pad5(n % 100000) };
	}

	private static String pad5(long v) {
		String s = String.valueOf(v);
		while (s.length() < 5) s = "0" + s;
		return s;
	}

	/**
	 * Zone and band as UtmConverter assigns them.
	 */
	private static UtmCoordinate zoneOf(double lat, double lon) {
		return UtmConverter.toUtm(0, (float) lat, (float) lon);
	}

	private static double meridianArc(double a, double e2, double phi) {
		double e4 = e2 * e2;
		double e6 = e4 * e2;
		return a * ((1 - e2 / 4 - 3 * e4 / 64 - 5 * e6 / 256) * phi
				- (3 * e2 / 8 + 3 * e4 / 32 + 45 * e6 / 1024) * Math.sin(2 * phi)
				+ (15 * e4 / 256 + 45 * e6 / 1024) * Math.sin(4 * phi)
				- (35 * e6 / 3072) * Math.sin(6 * phi));
	}
}
