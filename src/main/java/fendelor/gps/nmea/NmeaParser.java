package fendelor.gps.nmea;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.TimeZone;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.Routable;
import shared.onyx.util.FormatException;
import fendelor.gps.FixProvider;
import fendelor.gps.TrackFile;

/**
 * Reads NMEA 0183 sentences (GGA, RMC, GSV; any talker) into fixes. The data of all sentences
 * is collected, and each position sentence (GGA or RMC) yields a fix holding everything known so
 * far; an RMC only once the GGA of its time came, or when the receiver sends no GGA. A sentence
 * whose checksum does not match is rejected with a FormatException; other sentence types are
 * skipped.
 */
public class NmeaParser implements FixProvider {
	/**
	 * Metres of horizontal error per unit of HDOP, the usual range error of a GPS receiver.
	 */
	private static final float RANGE_ERROR = 5f;
	private static final float KNOTS_TO_MS = 1852f / 3600f;
	private static final int UNKNOWN = 0, DATA = 1, POSITION = 2;

	private TrackFile trackFile = null;
	private NmeaFix current = new NmeaFix();
	/** UTC midnight of the date from the last RMC, -1 while none was seen */
	private long dateMillis = -1;
	/** the time field of the last GGA, null while none was seen */
	private String ggaTime = null;
	private final StringBuffer line = new StringBuffer(96);
	/** The bytes last read from the stream, in the chunks a replayed file paces its reading by */
	private final byte[] chunk = new byte[160];
	private int chunkPos, chunkLength;

	public NmeaParser() {
	}

	/**
	 * Switches to another source; what was collected from the previous one is dropped.
	 */
	@Override
	public void setTrackFile(TrackFile next) {
		trackFile = next;
		current = new NmeaFix();
		dateMillis = -1;
		ggaTime = null;
		chunkPos = chunkLength = 0;
	}

	/**
	 * Blocks until the source delivers the next position sentence.
	 * 
	 * @throws IOException when the source fails or ends
	 * @throws FormatException for a damaged sentence
	 */
	@Override
	public Routable getFix() throws IOException, InterruptedException, FormatException {
		if (trackFile == null) throw new IOException("No NMEA source");
		while (true) {
			if (Thread.interrupted()) throw new InterruptedException();
			String sentence = readLine();
			if (sentence == null) continue;
			if (parseSentence(sentence) == POSITION) return new NmeaFix(current);
		}
	}

	/**
	 * Parses the sentences of one update, each with or without its leading "$".
	 * 
	 * @return the fix after all sentences, or null if none of them was understood
	 */
	public NmeaFix parse(String[] data) throws FormatException {
		boolean any = false;
		for (int i = 0; i < data.length; i++) {
			if (data[i] == null || data[i].trim().length() == 0) continue;
			if (parseSentence(data[i]) != UNKNOWN) any = true;
		}
		return any ? new NmeaFix(current) : null;
	}

	/**
	 * Endless sources (serial ports) hand out lines; others are read as a byte stream.
	 */
	private String readLine() throws IOException {
		if (trackFile.hasMore()) {
			return trackFile.readName();
		}
		InputStream in = trackFile.openStream();
		if (in == null) throw new IOException("NMEA source closed");
		line.setLength(0);
		int ch;
		while ((ch = next(in)) != '\n') {
			if (ch < 0) {
				if (line.length() == 0) throw new EOFException("End of NMEA data");
				break;
			}
			if (ch != '\r') line.append((char) ch);
		}
		return line.toString();
	}

	/**
	 * The next byte, read in chunks, so a file replayed as the source (TrackStream) keeps its pace
	 * of about one second of a receiver's output a second.
	 */
	private int next(InputStream in) throws IOException {
		if (chunkPos >= chunkLength) {
			chunkPos = 0;
			chunkLength = in.read(chunk, 0, chunk.length);
			if (chunkLength <= 0) {
				chunkLength = 0;
				return -1;
			}
		}
		return chunk[chunkPos++] & 0xff;
	}

	private static String body(String sentence) throws FormatException {
		String s = sentence.trim();
		int start = s.indexOf('$');
		if (start >= 0) s = s.substring(start + 1);
		int star = s.lastIndexOf('*');
		if (star < 0) return s;
		String given = s.substring(star + 1).trim();
		String data = s.substring(0, star);
		int sum = 0;
		for (int i = 0; i < data.length(); i++) sum ^= data.charAt(i);
		int expected;
		try {
			expected = Integer.parseInt(given.length() > 2 ? given.substring(0, 2) : given, 16);
		} catch (NumberFormatException e) {
			throw new FormatException("Invalid NMEA checksum: " + sentence);
		}
		if (expected != sum) throw new FormatException("NMEA checksum mismatch: " + sentence);
		return data;
	}

	/**
	 * @return POSITION for GGA and RMC (DATA for an RMC waiting for its GGA), DATA for GSV, UNKNOWN
	 *         for anything else
	 */
	private int parseSentence(String sentence) throws FormatException {
		String data = body(sentence);
		if (data.length() < 5) return UNKNOWN;
		String type = data.substring(2, 5);
		String[] f = data.split(",", -1);
		try {
			if (type.equals("GGA") && f.length >= 10) {
				setTime(f[1], false);
				setPosition(f[2], f[3], f[4], f[5]);
				int quality = f[6].length() > 0 ? Integer.parseInt(f[6]) : 0;
				current.active = quality > 0;
				if (f[7].length() > 0) current.satellitesUsed = Integer.parseInt(f[7]);
				if (f[8].length() > 0) current.accuracy = Float.parseFloat(f[8]) * RANGE_ERROR;
				if (f[9].length() > 0 && current.position != null) {
					current.position.setAltitude(Float.parseFloat(f[9]));
				}
				ggaTime = f[1];
				return POSITION;
			}
			if (type.equals("RMC") && f.length >= 10) {
				if (f[9].length() >= 6) setDate(f[9]);
				setTime(f[1], f[9].length() >= 6);
				setPosition(f[3], f[4], f[5], f[6]);
				current.active = f[2].equals("A");
				if (f[7].length() > 0) current.speed = Float.parseFloat(f[7]) * KNOTS_TO_MS;
				if (f[8].length() > 0) current.course = Float.parseFloat(f[8]);
				// From a receiver that sends GGA too, an RMC ahead of the GGA of its time would carry
				// the height of the fix before: the GGA yields that fix.
				return ggaTime == null || ggaTime.equals(f[1]) ? POSITION : DATA;
			}
			if (type.equals("GSV") && f.length >= 4) {
				if (f[3].length() > 0) current.satellitesInView = Integer.parseInt(f[3]);
				return DATA;
			}
		} catch (NumberFormatException e) {
			throw new FormatException("Invalid NMEA field: " + sentence);
		} catch (IllegalArgumentException e) {
			throw new FormatException("Invalid NMEA position: " + sentence);
		}
		return UNKNOWN;
	}

	/**
	 * "4717.112671","N" is 47 degrees 17.112671 minutes north; an empty field keeps the old
	 * position.
	 */
	private void setPosition(String lat, String ns, String lon, String ew) {
		if (lat.length() == 0 || lon.length() == 0) return;
		double la = degrees(lat);
		double lo = degrees(lon);
		if (ns.equals("S")) la = -la;
		if (ew.equals("W")) lo = -lo;
		float altitude = current.position != null ? current.position.getAltitude() : -1f;
		current.position = new Coordinate(la, lo, altitude);
	}

	private static double degrees(String value) {
		double v = Double.parseDouble(value);
		int deg = (int) (v / 100);
		return deg + (v - deg * 100) / 60d;
	}

	/**
	 * ddmmyy, years from 80 on are taken as 19xx.
	 */
	private void setDate(String ddmmyy) {
		int day = Integer.parseInt(ddmmyy.substring(0, 2));
		int month = Integer.parseInt(ddmmyy.substring(2, 4));
		int year = Integer.parseInt(ddmmyy.substring(4, 6));
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(year < 80 ? 2000 + year : 1900 + year, month - 1, day);
		dateMillis = c.getTimeInMillis();
	}

	/**
	 * hhmmss.sss on the date of the last RMC, or on today's UTC date; a time without its own date
	 * that lies more than half a day before the last one is taken as past midnight, on the day after.
	 */
	private void setTime(String hhmmss, boolean dated) {
		if (hhmmss.length() < 6) return;
		long day = dateMillis;
		if (day < 0) {
			long now = System.currentTimeMillis();
			day = now - now % 86400000L;
		}
		int h = Integer.parseInt(hhmmss.substring(0, 2));
		int m = Integer.parseInt(hhmmss.substring(2, 4));
		double s = Double.parseDouble(hhmmss.substring(4));
		long time = day + ((h * 60L + m) * 60L) * 1000L + Math.round(s * 1000d);
		if (!dated && time < current.time - 43200000L) time += 86400000L;
		current.time = time;
	}
}
