/*
 * Static helpers render a Coordinate as text in the format held in Coordinate.defaultFormat: 5
 * uses UTM, 7 MGRS, 6 Swiss grid, and any other value degree text through Coordinate.format. The
 * converters come from UtmFormatter and SwissGridConverter, and label texts come from StringTable.
 * An invalid coordinate yields an empty string, an empty array or "Undefined", depending on the
 * method. toCsv takes its format as an argument instead of using the default.
 */
package fendelor.geo;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;

/**
 * Vereinheitlicht die Textdarstellung von Geo-Koordinaten
 * entsprechend dem eingestellten Standardformat (in Coordinate abgelegt):
 * 5 UTM, 6 Swiss Grid, 7 MGRS, sonst Grad-Darstellung.
 */
public class CoordinateText {

	/**
	 * Mehrzeilige Darstellung.
	 * Wechselt automatisch auf UTM, MGRS bzw. Swiss, falls eingestellt.
	 *
	 * Benutzt sprachabhaengige Texte.
	 */
	public static String describe(Coordinate coord) {

		StringBuffer sb = new StringBuffer();

		// An invalid coordinate gives an empty string.
		if (coord.isValid()) {
			if (Coordinate.defaultFormat == 5) {
				sb.append(UtmFormatter.formatUtm(coord.getLatitude(), coord.getLongitude(), '\n'));
			}
			else
			if (Coordinate.defaultFormat == 7) {
				sb.append(UtmFormatter.formatMgrs(coord.getLatitude(), coord.getLongitude(), true, '\n'));
			}
			else
			if (Coordinate.defaultFormat == 6) {
				sb.append(SwissGridConverter.formatSwissGrid(coord.getLatitude(), coord.getLongitude(), '\n'));
			}
			else
			{
				sb.append(StringTable.latitudeName);
				sb.append(" ");
				sb.append(Coordinate.format(coord.getLatitude(), Coordinate.defaultFormat));
				sb.append("\n");
				sb.append(StringTable.longitudeName);
				sb.append(" ");
				sb.append(Coordinate.format(coord.getLongitude(), Coordinate.defaultFormat));
			}
			// The altitude is cut to whole units and left out when that gives 0, so 0.7 is not
			// shown.
			int altitude = ((int) coord.getAltitude());
			if (altitude != 0) {
				sb.append("\n");
				sb.append(StringTable.altitudeName);
				sb.append(" ");
				sb.append(String.valueOf(altitude));
			}
		}
		return sb.toString();
	}

	/**
	 * Bezeichnungen und Werte der Koordinate als Array.
	 */
	public static String[] toParts(Coordinate coord) {
		// In degree formats the parts come as label/value pairs, longitude first, then latitude.
		if (coord.isValid()) {
			if (Coordinate.defaultFormat == 5) {
				return UtmFormatter.utmParts(coord.getLatitude(), coord.getLongitude());
			}
			else
				if (Coordinate.defaultFormat == 7) {
					return UtmFormatter.mgrsParts(coord.getLatitude(), coord.getLongitude());
				}
				else
				if (Coordinate.defaultFormat == 6) {
					return SwissGridConverter.formatSwissGridParts(coord.getLatitude(), coord.getLongitude());
				}
				else
				return new String[] {
						StringTable.longitudeName,
						Coordinate.format(coord.getLongitude(), Coordinate.defaultFormat),
						StringTable.latitudeName,
						Coordinate.format(coord.getLatitude(), Coordinate.defaultFormat)

				};

		}
		return new String[0];

	}

	public static String toShortString(Coordinate coord) {
		if (coord.isValid()) {
			if (Coordinate.defaultFormat == 5) {
				return  UtmFormatter.formatUtm(coord.getLatitude(), coord.getLongitude(), ' ');
			}  else
			if (Coordinate.defaultFormat == 7) {
				// The MGRS short form joins its parts with a line break, while UTM and Swiss grid
				// use a space.
				return  UtmFormatter.formatMgrs(coord.getLatitude(), coord.getLongitude(), true, '\n');
			}
			else
			if (Coordinate.defaultFormat == 6) {
				return  SwissGridConverter.formatSwissGrid(coord.getLatitude(), coord.getLongitude(), ' ');
			}
			else
			// 1-Trennzeile
			return
					new StringBuffer(32)
					.append("B")
					.append(Coordinate.format(coord.getLatitude(), Coordinate.defaultFormat))
					.append(" L")
					.append(Coordinate.format(coord.getLongitude(), Coordinate.defaultFormat))
					.toString();
		}
		return "Undefined";
	}

	public static String toShortWithAltitude(Coordinate coord) {

		String retval = toShortString(coord);

		// Compared by identity; this works because both sides are the same interned string literal
		// returned by toShortString.
		if ("Undefined" != retval) {
			int altitude = ((int) coord.getAltitude());
			// Only positive altitudes are appended, cut to whole units, e.g. 1234.9 adds " H1234".
			if (altitude > 0) {
				retval += " H"; // H1234
				retval += String.valueOf(altitude);
			}
		}

		return retval;
	}

	/**
	 * Koordinate im angegebenen Format als kommagetrennten Text ausgeben.
	 * @param format Koordinatenformat
	 * @param coord Koordinate
	 * @return kommagetrennter Text
	 */
	public static String toCsv(int format, Coordinate coord) {
		StringBuffer sb = new StringBuffer();
		try {
			// Grid values come north first, then east, cut to whole units. A conversion failure is
			// logged, and whatever was appended before it is returned, possibly an empty string.
			if (format == 5) {

				double[] up = UtmFormatter.toUtm(coord.getLatitude(), coord.getLongitude());
				sb.append(String.valueOf((int) up[1]));
				sb.append(",");
				sb.append(String.valueOf((int) up[0]));
			}
			else
			if (format == 6) {
				double[] up = SwissGridConverter.wgsToGrid(coord.getLatitude(), coord.getLongitude());
				sb.append(String.valueOf((int) up[1]));
				sb.append(",");
				sb.append(String.valueOf((int) up[0]));
			}
			else
			{
				sb.append(Coordinate.format(coord.getLatitude(), format));
				sb.append(",");
				sb.append(Coordinate.format(coord.getLongitude(), format));
			}
		}
		catch (Exception e) {
			Logger.logErrorWithCause("Format Err", e);
		}
		return sb.toString();
	}

}
