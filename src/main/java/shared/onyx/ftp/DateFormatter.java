/*
 * Formats a Date for FTP replies through a Calendar in the default time zone. formatListing gives
 * the month, day and time-or-year stamp of a directory listing, and formatTimestamp gives a
 * yyyyMMddHHmmss.000 string.
 */
package shared.onyx.ftp;

import java.util.Calendar;
import java.util.Date;

public class DateFormatter
{
	static private final String[] MONTHS = { "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec" };

	public static String formatListing( final Date date )
	{
		final long dateLong = date.getTime();

		// Dates before the epoch get a fixed run of dashes instead of a stamp.
		if( dateLong < 0 )
		{
			return "------------";
		}

		final Calendar c = Calendar.getInstance();
		c.setTime( date );

		// month [0,11]
		String dateString = MONTHS[c.get( Calendar.MONTH )] + " ";

		// day [1,31]
		final String day = String.valueOf( c.get( Calendar.DATE ) );
		// Single-digit days get a leading space, e.g. 5 becomes " 5", so the field stays two
		// characters wide.
		dateString += (day.length() == 1 ? " " + day : day) + " ";

		// 183 days in milliseconds; the trailing 1000L makes the product long. Dates more than
		// this from now, in the past or the future, show the year; all others show hour and
		// minute.
		final long sixMonths = 183 * 24 * 60 * 60 * 1000L;
		long currentTime = System.currentTimeMillis();
		final long delta = Math.abs( currentTime - dateLong );
		// The year branch adds one more space, so a four-digit year fills the same five columns as
		// HH:mm.
		if( delta > sixMonths )
		{
			// year
			dateString += " " + c.get( Calendar.YEAR );
		}
		else
		{
			final int hour = c.get( Calendar.HOUR_OF_DAY );
			final String hourString = (hour < 10 ? "0" + String.valueOf( hour ) : String.valueOf( hour ));
			final int min = c.get( Calendar.MINUTE );
			final String minString = (min < 10 ? "0" + String.valueOf( min ) : String.valueOf( min ));

			// hour and min
			dateString += hourString + ":" + minString;
		}

		return dateString;
	}

	private static void appendPadded( StringBuffer sb, int n )
	{
		// Pads to two digits, e.g. 7 gives 07; the year is appended unpadded.
		if( n <= 9 )
		{
			sb.append( "0" );
		}
		sb.append( n );
	}

	public static String formatTimestamp( final Date date )
	{
		//the format yyyyMMddHHmmss.SSS
		StringBuffer sb = new StringBuffer();
		Calendar c = Calendar.getInstance();
		c.setTime( date );
		int year = c.get( Calendar.YEAR );
		// Calendar months count from 0, hence the +1.
		int month = c.get( Calendar.MONTH ) + 1;
		int day = c.get( Calendar.DAY_OF_MONTH );
		int hourOfDay = c.get( Calendar.HOUR_OF_DAY );
		int minute = c.get( Calendar.MINUTE );
		int second = c.get( Calendar.SECOND );
		sb.append( year );
		appendPadded( sb, month );
		appendPadded( sb, day );
		appendPadded( sb, hourOfDay );
		appendPadded( sb, minute );
		appendPadded( sb, second );
		// Precision stops at seconds; the millisecond part is a constant .000.
		sb.append( ".000" );
		return sb.toString();
	}
}
