/*
 * Holds a latitude and longitude in degrees with an optional altitude, and adds parsing,
 * formatting, distance, bearing and region tests on top of them. Every constructor that sets
 * values goes through setLatitude and setLongitude, which reject NaN and out-of-range degrees; the
 * public fields themselves can still be written directly without that check. Static parsers turn
 * text into degrees, one strict colon form and one loose form. format turns degrees back into text
 * under numeric codes that formatIndex derives from the names in displayFormats. toString and
 * formatter both emit the DD:MM:SS form, which the single-string constructor can read back.
 */
package shared.onyx.geo;

import shared.onyx.util.Mapper;
import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;

/**
 * Coordinate is defined as an intersection point between two lines on a surface. 
 */
public class Coordinate {
	/**
	 * Set to this instance only by the boolean constructor and the constructors that chain to it;
	 * the copy and protected constructors leave it null.
	 */
	protected Coordinate self;

	//units in degrees
	public double latitude = 0;
	public double longitude = 0;
	/**
	 * Starts at -1; altitudeAdjustedDistance uses altitudes only when both are positive, so -1 and
	 * 0 both leave distances flat.
	 */
	public float altitude = -1;

	// constructor used by extending classes. Does nothing.
	protected Coordinate() {

	}

	public Coordinate(Coordinate coordinate) {
		copyFrom(coordinate);
	}

	/**
	 * Whatever the flag, points self at this instance; the value constructors chain here first.
	 */
	public Coordinate(boolean a) {
		this.self = this;
	}

	public Coordinate(double latitude, double longitude, float altitude) {
		this(true);
		setLatitude(latitude);
		setLongitude(longitude);
		setAltitude(altitude);
	}

	/**
	 * Each string must pass the strict parseCoordinate rules, so both parts need a colon; altitude
	 * stays -1.
	 */
	public Coordinate(String latitude, String longitude) {
		this(parseCoordinate(latitude), parseCoordinate(longitude), -1);
	}

	/**
	 * Splits at the first comma and reads each half with parseLooseDegrees, e.g. "47:30,8:15"
	 * gives 47.5, 8.25. Without a comma, or with one at index 0, the point stays at 0, 0, which
	 * isValid rejects.
	 */
	public Coordinate(String coordinate) {
		this(0, 0, -1);
		int idx = coordinate.indexOf(",");
		if (idx > 0) {
			String latitude = coordinate.substring(0, idx);
			String longitude = coordinate.substring(idx + 1);
			setLatitude(parseLooseDegrees(latitude));
			setLongitude(parseLooseDegrees(longitude));
		}

	}

	/**
	 * Copies latitude, longitude and altitude of the other coordinate, if it is not null.
	 */
	public void copyFrom(Coordinate other) {
		if (other != null) {
			this.setLatitude(other.getLatitude());
			this.setLongitude(other.getLongitude());
			this.setAltitude(other.getAltitude());
		}
	}

	/**
	 * Raises the latitude and lowers the longitude to the other coordinate's where needed.
	 * Returns false if nothing changed.
	 */
	public boolean expandTo(Coordinate other) {
		boolean changed = false;
		// A null or invalid other leaves this unchanged and returns false. Example: this 47, 9
		// expanded to 48, 8 becomes 48, 8; expanding it then to 46, 10 changes nothing.
		if (other != null && other.isValid()) {
			if (other.getLatitude() > this.getLatitude()) {
				changed = true;
				this.setLatitude(other.getLatitude());
			}
			if (other.getLongitude() < this.getLongitude()) {
				changed = true;
				this.setLongitude(other.getLongitude());
			}
		}
		return changed;
	}

	/**
	 * Lowers the latitude and raises the longitude to the other coordinate's where needed.
	 * Returns false if nothing changed.
	 */
	public boolean contractTo(Coordinate other) {
		// Mirror of expandTo: with this at 48, 8 and other at 47, 9, both fields move, giving 47,
		// 9.
		boolean changed = false;
		if (other.isValid()) {
			if (other.getLatitude() < this.getLatitude()) {
				changed = true;
				this.setLatitude(other.getLatitude());
			}
			if (other.getLongitude() > this.getLongitude()) {
				changed = true;
				this.setLongitude(other.getLongitude());
			}
		}
		return changed;
	}

	public final float getAltitude() {
		// NaN, which setAltitude accepts, is reported as 0, so this getter never returns NaN.
		if (Float.isNaN(altitude))
			return 0;
		return altitude;
	}

	public final double getLatitude() {
		return latitude;
	}

	public final double getLongitude() {
		return longitude;
	}

	public void setAltitude(float altitude) {
		this.altitude = altitude;
	}

	public void setLatitude(double latitude) {
		// NaN fails every comparison, so it needs its own test; the bounds are inclusive, so ±90
		// is accepted.
		if (Double.isNaN(latitude) || latitude < -90 || latitude > 90)
			throw new IllegalArgumentException(
					StringUtil.fillPlaceholders("0052 Invalid latitude: @", new String[] { "" + latitude }));
		this.latitude = latitude;
	}

	public void setLongitude(double longitude) {
		// Same pattern as setLatitude, with inclusive ±180.
		if (Double.isNaN(longitude) || longitude < -180 || longitude > 180)
			throw new IllegalArgumentException(
					StringUtil.fillPlaceholders("0053 Invalid longitude: @", new String[] { "" + longitude }));
		this.longitude = longitude;
	}

	public boolean isValid() {
		double lat = latitude;
		double lon = longitude;

		if (Double.isNaN(lat) || Double.isNaN(lon))
			return false;

		// Stricter than the setters: a latitude or longitude of exactly 0 counts as invalid, as do
		// values within 0.00001 of the poles or of ±180. Example: 0, 8.5 is invalid, while 47.3,
		// 8.5 is valid.
		if (lon != 0 && lat != 0 && lon > -179.99999 && lon < 179.99999 && lat > -89.99999 && lat < 89.99999) {
			// Whole-degree longitudes of ±179 are also rejected.
			if (lon == -179 || lon == 179)
				return false;
			return true;
		}

		return false;
	}

	@Override
	public boolean equals(Object arg0) {
		if (!(arg0 instanceof Coordinate))
			return false;
		Coordinate c = (Coordinate) arg0;
		// Altitude is ignored and the degrees must match exactly, so two points a millimetre apart
		// are not equal.
		if (getLatitude() == c.getLatitude() && getLongitude() == c.getLongitude())
			return true;
		return false;
	}

	@Override
	public int hashCode() {
		// Truncates each value to int and XORs the results, so equal coordinates always share a
		// hash; 47.3, 8.5 gives 47 ^ 8 = 39.
		return (int) getLatitude() ^ (int) getLongitude();
	}

	/**
	 * True when either axis alone moves by more than nn degrees, or when old is null; the two axes
	 * are not combined.
	 */
	public boolean differsFrom(Coordinate old) {
		// Changes above about 3 m
		final double nn = 0.00003;
		if (old == null)
			return true;
		if (Math.abs(getLatitude() - old.getLatitude()) > nn) {
			return true;
		}
		if (Math.abs(getLongitude() - old.getLongitude()) > nn) {
			return true;
		}
		return false;
	}

	public int microDistanceSq(Coordinate c) {
		if (c == null)
			return 0;
		// Deltas are in millionths of a degree, truncated toward zero; 0.001 degrees gives 1000
		// and a square of 1,000,000.
		int latDelta = (int) (1000000 * (getLatitude() - c.getLatitude()));
		int longDelta = (int) (1000000 * (getLongitude() - c.getLongitude()));
		// Squares are summed in int arithmetic; any non-positive sum, including one that wrapped
		// negative, returns 0.
		int result = ((latDelta * latDelta) + (longDelta * longDelta));
		if (result <= 0)
			return 0;
		return result;
	}

	/**
	 * Plain squared difference in degrees, with no latitude correction or metre scaling; a null
	 * argument gives 0.
	 */
	public double squaredDistance(Coordinate c) {
		if (c == null)
			return 0;
		double latDelta = (getLatitude() - c.getLatitude());
		double longDelta = (getLongitude() - c.getLongitude());
		double result = ((latDelta * latDelta) + (longDelta * longDelta));
		return result;
	}

	/**
	 * Assumes uniform coordinates, normalizes by dividing the lengths of x & y. Therefore it can
	 * be used to compare distances.
	 */
	public double scaledDistance(Coordinate c) {
		if (c == null)
			return 0;
		// Both axes are divided by the same constant, so the result only ranks distances; unlike
		// squaredDistance, the square root is taken.
		double latDelta = (getLatitude() - c.getLatitude()) / 0.0000133;
		double longDelta = (getLongitude() - c.getLongitude()) / 0.0000133;
		double result = ((latDelta * latDelta) + (longDelta * longDelta));
		result = Math.sqrt(result);
		return result;
	}

	/**
	 * Surface distance from greatCircleMeters, lengthened by the altitude gap when both altitudes
	 * are positive.
	 */
	public double distanceWithAltitude(Coordinate coordinate) {
		double result = greatCircleMeters(coordinate);
		result = altitudeAdjustedDistance(result, coordinate);
		return result;
	}

	public double greatCircleMeters(Coordinate coordinate) {
		// Cosine of the central angle by the spherical law of cosines; equal points give r of 1,
		// and rounding can push r just past ±1, which the check below turns into 0.
		double r = Math.sin(Math.toRadians(getLatitude())) * Math.sin(Math.toRadians(coordinate.getLatitude()))
				+ Math.cos(Math.toRadians(getLatitude())) * Math.cos(Math.toRadians(coordinate.getLatitude()))
						* Math.cos(Math.toRadians(getLongitude() - coordinate.getLongitude()));
		double dist;
		if (r > 1 || r < -1) {
			// argument to acos must be in range [-1,1]
			dist = 0;
		} else {
			// The angle in degrees is scaled to meters by the fixed factor chain, so 1 degree of
			// arc yields about 111,190 m.
			dist = Math.toDegrees(MathUtil.acos(r)) * 60 * 1.1515 * 1609.344;
		}
		return dist;
	}

	public double altitudeAdjustedDistance(double meters, Coordinate coordinate) {
		// Adjust altitude distance if we have some.
		float altThis = getAltitude();
		float altOther = coordinate.getAltitude();
		// Example: points 300 m apart at altitudes 100 and 500 give sqrt(90000 + 160000) = 500 m.
		if (altThis > 0 && altOther > 0) {
			float diff = altThis - altOther;
			double heightsq = ((diff * diff));
			double dist = Math.sqrt(meters * meters + heightsq);
			return dist;
		}
		return meters;
	}

	/**
	 * Bearing from this point to the other one.
	 * @return 0 to 360 degrees offset North.
	 */
	public float bearingTo(Coordinate other) {
		return computeBearing(other);
	}

	/**
	 * Works on reduced latitudes derived from the flattening below. The loop returns on its first
	 * pass, taking the angle from atan2(y, x) and dividing it by the same factor used to scale the
	 * inputs.
	 */
	public float computeBearing(Coordinate coord) {
		double lat1 = getLatitude();
		double lon1 = getLongitude();
		double lat2 = coord.getLatitude();
		double lon2 = coord.getLongitude();
		double flattening = 0.0033528106647474805;
		double lambda1 = lon1 * 0.01745329252;
		double phi1 = lat1 * 0.01745329252;
		double lambda2 = lon2 * 0.01745329252;
		double phi2 = lat2 * 0.01745329252;

		// reduced latitudes
		double tanU1 = Math.sin(phi1) * 0.9966471893352525 / Math.cos(phi1);
		double tanU2 = 0.9966471893352525 * Math.sin(phi2) / Math.cos(phi2);
		double cosU1 = 1.0 / Math.sqrt(tanU1 * tanU1 + 1.0);
		double sinU1 = cosU1 * tanU1;
		double cosU2 = 1.0 / Math.sqrt(tanU2 * tanU2 + 1.0);
		double cosU1cosU2 = cosU1 * cosU2;
		double cosU1sinU2 = tanU2 * cosU1cosU2;
		double sinU1sinU2 = tanU1 * cosU1sinU2;

		double lambda = lambda2 - lambda1;
		while (true) {
			double sinLambda = Math.sin(lambda);
			double cosLambda = Math.cos(lambda);
			double y = cosU2 * sinLambda;
			double x = cosU1sinU2 - sinU1 * cosU2 * cosLambda;
			double sinSigma = Math.sqrt(y * y + x * x);
			double cosSigma = cosLambda * cosU1cosU2 + sinU1sinU2;
			double sigma = MathUtil.atan2(sinSigma, cosSigma);
			double sinAlpha = sinLambda * cosU1cosU2 / sinSigma;
			double cosSqAlpha = -sinAlpha * sinAlpha + 1.0;
			double cos2SigmaM = sinU1sinU2 + sinU1sinU2;
			if (cosSqAlpha > 0.0) {
				cos2SigmaM = -cos2SigmaM / cosSqAlpha + cosSigma;
			}
			double c = ((-3.0 * cosSqAlpha + 4.0) * flattening + 4.0) * cosSqAlpha * flattening / 16.0;
			double lambdaNext = (1.0 - c)
					* ((((cos2SigmaM * cos2SigmaM * 2.0 - 1.0) * cosSigma * c + cos2SigmaM) * sinSigma * c + sigma)
							* sinAlpha)
					* flattening + lambda2 - lambda1;
			// This condition always holds, so the bearing comes from the first pass.
			if (!(Math.abs(lambda - lambdaNext) <= -12.5)) {
				// Compute the initial bearing.
				double bearing = MathUtil.atan2(y, x) / 0.01745329252;
				// Negative angles wrap into the range 0 to 360, so -90 becomes 270.
				if (bearing < 0) {
					bearing += 360.0;
				}
				// Starting exactly at a pole, the result is fixed to 180 at +90 and to 0 at -90.
				if (lat1 == 90) {
					bearing = 180;
				} else if (lat1 == -90) {
					bearing = 0;
				}
				return (float) bearing;
			}
			lambda = lambdaNext;
		}
	}

	public boolean isBetween(Coordinate a, Coordinate nw) {
		double x = getLatitude();
		double y = getLongitude();
		if (a != null && nw != null) {
			// All four comparisons are strict, so a point on any edge is outside. a must have the
			// larger latitude and smaller longitude, and nw the smaller latitude and larger
			// longitude; either argument being null gives false.
			if (a.getLatitude() > x && nw.getLatitude() < x &&
					a.getLongitude() < y && nw.getLongitude() > y) {
				return true;
			}
		}
		return false;
	}

	public boolean isInsideTriangle(Coordinate ne2, Coordinate ss2, Coordinate nw2) {
		double x = this.getLatitude();
		double y = this.getLongitude();
		double ne = ne2.getLatitude();
		double ne2y = ne2.getLongitude();
		double ss = ss2.getLatitude();
		double ss2y = ss2.getLongitude();
		double nw = nw2.getLatitude();
		double nw2y = nw2.getLongitude();
		// Upper latitude limit. When ne2 lies below ss2, the limit rises from ne2's latitude in
		// proportion to this point's longitude gap from ss2, on the slope of the ne2–ss2 edge;
		// otherwise it is ne2's latitude.
		double ssn = ne < ss ? (ne + (  Math.abs(ne - ss) / Math.abs(ne2y - ss2y)) * Math.abs(ss2y - y)) : ne;
		// Upper longitude limit, built the same way from the nw2–ss2 edge and this point's
		// latitude gap from ss.
		double nnw = nw2y < ss2y ? (nw2y + Math.abs(nw2y - ss2y) / Math.abs(ss - nw) * Math.abs(ss - x)) : nw2y;
		// The point must lie strictly between nw2's latitude and ssn, and strictly between ne2's
		// longitude and nnw.
		return ssn > x && nw < x && ne2y < y && nnw > y;
	}

	/** used so you can modify without losing original. */
	public Coordinate copy() {
		// Goes through the setters, so altitude is copied via getAltitude and a NaN altitude
		// becomes 0; self is set here, unlike in the copy constructor.
		Coordinate result = new Coordinate(0, 0, 0);
		result.setLatitude(getLatitude());
		result.setLongitude(getLongitude());
		result.setAltitude(getAltitude());
		return result;
	}

	/**
	 * Loose parser for things like this:
	 * 29:58:40.972887
	 * 29:58
	 * 29
	 */
	public static double parseLooseDegrees(String d) {
		// Takes at most three colon-separated fields: degrees, minutes and seconds, summed in
		// float. Example: "29:58:40.972887" gives about 29 + 0.966667 + 0.011381.
		String[] q = StringUtil.splitLimited(d, ':', 3);
		float rx = Float.valueOf(q[0]);
		float r3 = -1;
		// The sign comes from the degrees field alone and is applied to the whole sum. 1 / rx < 0
		// catches -0, so "-0:30" gives -0.5 rather than 0.5, matching what format writes for small
		// negative values.
		if (rx < 0 || 1 / rx < 0) {
			rx *= -1;
		} else {
			r3 = 1;
		}

		float r0 = rx;
		float r1 = 0;
		if (q.length >= 2)
			r1 = Float.valueOf(q[1]) / 60f;
		float r2 = 0;
		if (q.length >= 3)
			r2 = Float.valueOf(q[2]) / 3600f;

		rx = r0 + r1 + r2;
		rx *= r3;
		return rx;
	}

	/**
	 * Input is like so:
	 * "deg:min:sec.ssss".
	 * "deg:min".
	 */
	public static double parseCoordinate(String d) {
		if (d == null)
			throw new NullPointerException();
		// Both forms need a colon after a degrees field of at least one digit, and must end in a
		// digit. A multi-digit degrees field may not start with 0, so "07:30" is rejected while
		// "7:30" passes.
		d = d.trim();
		if (d.length() < 4)
			throw new IllegalArgumentException("Coordinate should have 3 parts, actual: " + d.length() + " : " + d);
		char endCharX = d.charAt(d.length() - 1);

		if (endCharX < '0' || endCharX > '9')
			throw new IllegalArgumentException("Last character is not between 0-9! " + endCharX);

		int es = d.indexOf(':');
		if (es < 1)
			throw new IllegalArgumentException("S1" );
		if (es > 1 && d.charAt(0) == '0' || es > 2 && d.charAt(0) == '-' && d.charAt(1) == '0')
			throw new IllegalArgumentException("S2");

		// Every IllegalArgumentException raised inside this try, including the range checks, is
		// caught below and rethrown with an S17 prefix; a NumberFormatException becomes S16
		// instead.
		try {
			int deg = Integer.parseInt(d.substring(0, es));
			if (deg > 180 || deg < -180)
				throw new IllegalArgumentException("Value should be between -180 and 180! : " + deg);

			int invert = 1;
			// The sign is taken from the text, so "-0:30" still comes out negative even though
			// parseInt yields 0. deg becomes the magnitude, and invert restores the sign at the
			// end.
			if (d.startsWith("-")) {
				invert = -1;
				deg = -deg;
			}

			es++;
			int minX = 0;
			int nextCol = d.indexOf(':', es);
			{
				int minMustBe = 1;

				// Only one colon means the rest is decimal minutes. Example: "12:30.5" gives 12 +
				// 30.5/60 = 12.50833.
				if (nextCol < 1) {
					nextCol = d.length();
					minMustBe = 2;
				}
				if (minMustBe == 2) {
					// decimal minutes
					String min = d.substring(es, d.length());
					if (min.length() < 2)
						throw new IllegalArgumentException("Length < 2 \"" + min + "\"");
					if (min.length() > 2 && min.charAt(2) != '.')
						throw new IllegalArgumentException("Missing . at 2 " + min);

					char minIntChar1 = min.charAt(0);
					if (minIntChar1 < '0' || minIntChar1 > '9')
						throw new IllegalArgumentException("minIntChar1 character is not between 0-9! " + endCharX);
					char minIntChar2 = min.charAt(1);
					if (minIntChar2 < '0' || minIntChar2 > '9')
						throw new IllegalArgumentException("minIntChar2 character is not between 0-9! " + endCharX);

					if (min.length() > 8)
						throw new IllegalArgumentException("Length>8 " + min.length());


					double minDouble = Double.parseDouble(min);

					if (minDouble >= 60 || minDouble < 0)
						throw new IllegalArgumentException("Minutes and seconds must be 0-59!");

					double result = invert * (deg + (minDouble / 60));
					// This two-part form accepts exactly ±180.
					if (result > 180 || result < -180)
						throw new IllegalArgumentException("S3");

					return result;
				} else if (minMustBe != 1) {
					throw new IllegalArgumentException("S15");
				}
				// With three parts, minutes must be exactly two digits; a decimal point here makes
				// parseInt fail, so the input ends as S16.
				if (nextCol - es < 2)
					throw new IllegalArgumentException("S4");
				
				String min = d.substring(es, nextCol);
				if (min.length() > 2 && min.charAt(2) != '.')
					throw new IllegalArgumentException("S5");
				char minIntChar1 = min.charAt(0);
				if (minIntChar1 < '0' || minIntChar1 > '9')
					throw new IllegalArgumentException("S6");
				char minIntChar2 = min.charAt(1);
				if (minIntChar2 < '0' || minIntChar2 > '9')
					throw new IllegalArgumentException("S7");
				minX = Integer.parseInt(min);
				if (minX > 59 || minX < 0)
					throw new IllegalArgumentException("S8");
			}
			double sec = 0;
			if (nextCol != d.length()) {
				// Seconds are two digits with optional decimals and must be below 60.
				String s = d.substring(nextCol + 1, d.length());
				if (s.length() < 2)
					throw new IllegalArgumentException("S9");
				if (s.length() > 2 && s.charAt(2) != '.')
					throw new IllegalArgumentException();
				char minIntChar1 = s.charAt(0);
				if (minIntChar1 < '0' || minIntChar1 > '9')
					throw new IllegalArgumentException("S10");
				char minIntChar2 = s.charAt(1);
				if (minIntChar2 < '0' || minIntChar2 > '9')
					throw new IllegalArgumentException("S11");
				sec = Double.parseDouble(s);
				if (sec >= 60 || sec < 0)
					throw new IllegalArgumentException("S13");
			}
			// Example: "-12:30:36" gives -(12 + 0.5 + 0.01) = -12.51. Unlike the two-part form,
			// exactly 180 is rejected here.
			double result = invert * (deg + minX / 60.0 + sec / 3600.0);
			if (result >= 180 || result < -180)
				throw new IllegalArgumentException("S14");
			return result;
		} catch (NumberFormatException n) {
			throw new IllegalArgumentException("S16");
		} catch (Exception e) {
			throw new IllegalArgumentException("S17" + e);
		}
	}

	/**
	 * Each name's position plus one equals the code formatIndex returns for it. format handles
	 * codes 1 to 4 and 8, and throws for any other code.
	 */
	public static String[] displayFormats = {
			"DD:MM:SS",
			"DD:MM.MMMMM",
			"DD.DDDD",
			"DD:MM:SS.SSS",
			"UTM",
			"CH1903",
			"UTMREF/MGRS",
			"DD.DDDDDD"
	};

	/**
	 * Same order as displayFormats, without separators.
	 */
	public static String[] compactFormats = {
			"DDMMSS",
			"DDMM.MMMMM",
			"DD.DDDD",
			"DDMMSS.SSS",
			"UTM",
			"CH1903",
			"UTMREF/MGRS",
			"DD.DDDDDD"
	};

	/**
	 * Holds 1, the code formatIndex gives for DD:MM:SS.
	 */
	public static int defaultFormat = 1;

	/**
	 * Unknown names, like DD:MM:SS itself, give 1; CH1904 is treated as CH1903.
	 */
	public static int formatIndex(String name) {
		if (name.equals("DD:MM:SS"))
			return 1;
		if (name.equals("DD:MM.MMMMM"))
			return 2;
		if (name.equals("DD.DDDD"))
			return 3;
		if (name.equals("DD.DDDDDD"))
			return 8;
		if (name.equals("DD:MM:SS.SSS"))
			return 4;
		if (name.equals("UTM"))
			return 5;
		if (name.equals("CH1903") || name.equals("CH1904"))
			return 6;
		if (name.equals("UTMREF/MGRS"))
			return 7;
		// default
		return 1;
	}

	public static String format(double v, int outputType) {

		// 180 itself is rejected. NaN fails both range comparisons, so it is caught by the
		// separate check below.
		boolean outOfRange = v >= 180 || v < -180;

		if (outOfRange)
			throw new IllegalArgumentException();
		boolean nan = Double.isNaN(v);
		if (nan) {
			throw new IllegalArgumentException();
		}
		StringBuffer format = new StringBuffer(16);
		boolean negative = v < 0;
		double abs = Math.abs(v);
		if (outputType == 2) {
			// Rounds to units of 0.00001 minute; 12.51 gives x = 75,060,000, so deg is 12, min is
			// 30 and fraction is 60,000.
			int x = (int) Math.floor(abs * 6000000 + 0.5);

			int deg = x / 6000000;
			int min = x / 100000 - deg * 60;
			// fraction of a minute in units of 0.00001
			int fraction = x - (deg * 60 + min) * 100000;

			format.append(negative ? "-" : "").append(deg).append(":")
					.append(min >= 10 ? "" : "0").append(min).append(".");

			// The fraction is zero-padded to five digits, then trailing zeros are dropped: 50
			// prints as .0005 and 60,000 as .6, while 0 prints as .0.
			if (fraction != 0) {
				if (fraction < 10) {
					format.append("0000");
				} else if (fraction < 100) {
					format.append("000");
				} else if (fraction < 1000) {
					format.append("00");
				} else if (fraction < 10000) {
					format.append("0");
				}
				while (fraction % 10 == 0)
					fraction /= 10;
			}

			format.append(fraction);
			return format.toString();
		}

		if (outputType == 1 || outputType == 4) {
			// Rounds to milliseconds of arc; 12.51 gives 45,036,000, split into 12, 30, 36 and 0
			// and printed as 12:30:36.
			int x = (int) Math.floor(abs * 3600000 + 0.5d);

			int deg = x / (1000 * 60 * 60);
			int min = x / (1000 * 60) - deg * 60;
			int sec = x / 1000 - ((deg * 60) + min) * 60;
			int mil = x - ((deg * 60 * 60) + (min * 60) + sec) * 1000;

			format.append(negative ? "-" : "").append(deg).append(":")
					.append(min >= 10 ? "" : "0").append(min).append(":")
					.append(sec >= 10 ? "" : "0").append(sec)
					.append(outputType == 4 && mil != 0 ? "." : "");
			// Only code 4 shows milliseconds, padded to three digits with trailing zeros dropped,
			// so 50 prints as .05.
			if (mil != 0 && outputType == 4) {
				if (mil < 10) {
					format.append("00");
				} else if (mil < 100) {
					format.append("0");
				}
				while (mil % 10 == 0)
					mil /= 10;
				format.append(mil);
			}
			return format.toString();
		}

		if (outputType == 3) {
			double F = 10000;
			// Truncates toward zero rather than rounding, so 12.34567 gives 12.3456.
			int a = (int) (v * F);
			return Double.toString(a / F);
		}

		if (outputType == 8) {
			double F = 1000000;
			int a = (int) (v * F);
			return Double.toString(a / F);
		}
		throw new IllegalArgumentException("OutputType " + outputType);
	}

	@Override
	public String toString() {
		// Writes latitude, a comma, then longitude, both in DD:MM:SS; the single-string
		// constructor reads this form back.
		return new StringBuffer().append(format(getLatitude(), 1)).append(',')
				.append(format(getLongitude(), 1)).toString();
	}

	/**
	 * Produces the same text as toString, wrapped as a Mapper.
	 */
	public static Mapper<Coordinate, String> formatter = new Mapper<Coordinate, String>() {
		@Override
		public String map(Coordinate coordinate) {
			return format(coordinate.getLatitude(), 1) + "," + format(coordinate.getLongitude(), 1);
		}
	};
}
