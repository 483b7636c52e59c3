/*
 * Converts between java.util.Date and fixed-layout text. parseTimestamp reads a
 * "yyyy-MM-ddTHH:mm:ss" prefix by character position and builds the Date with buildDate.
 * formatDate, formatDateTime, formatDateSpaced and formatIsoDateTime read the fields in the
 * default time zone, while formatIsoDate and formatIsoTime read them in GMT.
 */
package shared.onyx.util;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtils {

  /**
   * Only the first 19 characters are read, so any zone or fraction after them is ignored. Text
   * shorter than 19 characters, or without 'T' at index 10, gives null. Characters are not checked
   * to be digits; each is taken as its char code minus '0'.
   */
  public static Date parseTimestamp(String timestamp) {
    // 0123456789012345678
    if (timestamp.length() < 19) {
      return null;
    }
    // 2008-10-28T14:09:14
    if (timestamp.charAt(10) != 'T') {
      return null;
    }
    int year = parseDigits(timestamp, 0, 4);
    int month = parseDigits(timestamp, 5, 2) - 1; // Calendar months start at 0
    int day = parseDigits(timestamp, 8, 2);
    int hours = parseDigits(timestamp, 11, 2);
    int minutes = parseDigits(timestamp, 14, 2);
    int seconds = parseDigits(timestamp, 17, 2);
    // Milliseconds are set to 0 rather than -1 so that buildDate replaces the current-time
    // milliseconds that Calendar.getInstance starts from.
    int millis = 0;
    
    return buildDate(year, month, day, hours, minutes, seconds, millis);
  }
  
  /**
   * Starts from the current moment in the default zone and overwrites only the fields passed as
   * zero or more, so -1 keeps that field of the current time. The month is zero-based like
   * Calendar.MONTH. Calendar is lenient by default, so a day of 32 rolls into the next month.
   */
  public static Date buildDate(int year, int month, int day, int hours, int minutes, int seconds, int millis) {
    Calendar calendar = Calendar.getInstance();
    if (year >= 0) {calendar.set(Calendar.YEAR, year);}
    if (month >= 0) {calendar.set(Calendar.MONTH, month);}
    if (day >= 0) {calendar.set(Calendar.DAY_OF_MONTH, day);}
    if (hours >= 0) {calendar.set(Calendar.HOUR_OF_DAY, hours);}
    if (minutes >= 0) {calendar.set(Calendar.MINUTE, minutes);}
    if (seconds >= 0) {calendar.set(Calendar.SECOND, seconds);}
    if (millis >= 0) {calendar.set(Calendar.MILLISECOND, millis);}
    return calendar.getTime();
  }
  
  /**
   * Adds a leading zero only to values up to 9: 7 gives "07", 12 stays "12", and a four-digit year
   * passes through unchanged.
   */
  private static String padTwo(int val) {
    if (val <= 9) {
      return "0" + val;
    }
    return String.valueOf(val);
  }

  /**
   * Prints "dd.MM.yyyy HH:mm:ss"; the month needs +1 because Calendar months start at 0.
   */
  public static String formatDateTime(Date date) {
    StringBuffer dateTime = new StringBuffer();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    dateTime.append(padTwo(cal.get(Calendar.DAY_OF_MONTH))).append(".").append(padTwo(cal.get(Calendar.MONTH) + 1)).append(".").append(padTwo(cal.get(Calendar.YEAR))).append(" ").append(padTwo(cal.get(Calendar.HOUR_OF_DAY))).append(":").append(padTwo(cal.get(Calendar.MINUTE))).append(":").append(padTwo(cal.get(Calendar.SECOND)));
    return dateTime.toString();
  }
  
  public static String formatDate(Date date) {
    StringBuffer dateTime = new StringBuffer();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    dateTime.append(padTwo(cal.get(Calendar.DAY_OF_MONTH))).append(".").append(padTwo(cal.get(Calendar.MONTH) + 1)).append(".").append(padTwo(cal.get(Calendar.YEAR)));
    return dateTime.toString();    
  }
  /**
   * Same output as formatDate with one trailing space appended.
   */
  public static String formatDateSpaced(Date date) {
    StringBuffer dateTime = new StringBuffer();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    dateTime.append(padTwo(cal.get(Calendar.DAY_OF_MONTH))).append(".").append(padTwo(cal.get(Calendar.MONTH) + 1)).append(".").append(padTwo(cal.get(Calendar.YEAR))).append(" ");
    return dateTime.toString();    
  }
  
  /**
   * Prints year first as "yyyy-MM-dd HH:mm:ss", with a space rather than 'T' between date and
   * time, in the default zone.
   */
  public static String formatIsoDateTime(Date date) {
    StringBuffer dateTime = new StringBuffer();
    Calendar cal = Calendar.getInstance();
    cal.setTime(date);
    dateTime.append(padTwo(cal.get(Calendar.YEAR))).append("-").append(padTwo(cal.get(Calendar.MONTH) + 1)).append("-").append(padTwo(cal.get(Calendar.DAY_OF_MONTH))).append(" ").append(padTwo(cal.get(Calendar.HOUR_OF_DAY))).append(":").append(padTwo(cal.get(Calendar.MINUTE))).append(":").append(padTwo(cal.get(Calendar.SECOND)));
    return dateTime.toString();
  }
  /**
   * Builds the number from the last character backwards and multiplies the place value by 10 at
   * each step: "0914" with start 0 and length 4 gives 4 + 1*10 + 9*100 + 0*1000 = 914.
   */
  private static int parseDigits(String timestamp, int start, int length) {
    int mul = 1;
    int value = 0;
    for (int i = start + length - 1; i >= start; i--) {
      int idigit = timestamp.charAt(i) - '0';
      value = value + idigit * mul;
      mul *= 10;
    }
    return value;    
  }
  public static String formatIsoDate(Date date, String dateSeparator) {
    // Calendar months start at 0, days start at 1
    Calendar cal = Calendar .getInstance ();
    // GMT makes the printed fields independent of the default zone, unlike formatDate and its
    // siblings.
    cal .setTimeZone (TimeZone .getTimeZone ("GMT"));
    cal .setTime (date);
    int year = cal .get (Calendar .YEAR);
    int month = cal .get (Calendar .MONTH) + 1;
    int day = cal .get (Calendar .DAY_OF_MONTH);
    // Passes the widths 4, 2 and 2 to StringUtil.zeroPad and puts the separator string between
    // each pair of fields.
    return StringUtil .zeroPad (year, 4) + dateSeparator + StringUtil .zeroPad (month, 2) + dateSeparator + StringUtil .zeroPad (day, 2);
  }
  
  public static String formatIsoTime(Date date, String separator) {
    Calendar cal = Calendar .getInstance ();
    cal .setTimeZone (TimeZone .getTimeZone ("GMT"));
    cal .setTime (date);
    int hours = cal .get (Calendar .HOUR_OF_DAY);
    int minutes = cal .get (Calendar .MINUTE);
    int seconds = cal .get (Calendar .SECOND);
    return StringUtil .zeroPad (hours, 2) + separator + StringUtil .zeroPad (minutes, 2) + separator + StringUtil .zeroPad (seconds, 2);
  }

}
