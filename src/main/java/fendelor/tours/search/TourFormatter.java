/*
 * Builds a one-line text summary of a tour's duration, ascent and altitude, or "No Tour" for null.
 */
package fendelor.tours.search;

import shared.onyx.lang.StringTable;
import shared.onyx.tour.Tour;

public class TourFormatter {

	public static String describe(Tour tour) {
		if (tour == null)
			return "No Tour";
		
		// Hours and minutes are joined with a dot; for example, 135 minutes gives "2.15".
		return StringTable.durationLabel + tour.durationMinutes/60 + "." + tour.durationMinutes % 60 + 
				" " + StringTable.ascentLabel + formatDistance(tour.ascent) + 
				" " + StringTable.altitudeLabel + tour.altitude;
	}

	private static final String formatDistance(float distance) {
		// Example: 1234.5 becomes round(123.45) = 123, then 1.23km. Values of 1000 or less print
		// whole metres, so 1000 gives "1000m".
		if (distance > 1000) {
			return Math.round(distance*100/1000)/100f + "km";
		} else {
			return (int)(distance) + "m";
		}
	}
}
