/*
 * Shows the moving time of the next screen's track as h:mm:ss, or mm:ss under an hour. update
 * loads the time into elapsedMillis only while that field is zero. getFormattedValue and
 * getFloatValue both read that field, and reset zeroes it so the next update loads it again.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.geo.GpsFix;
import shared.onyx.track.Track;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

/**
 * Shows the duration of the next track.
 * 
 * <p>
 * The time is formatted to show the values like
 * - 00:59
 * - 01:30
 * - 12:30
 * - 1:04:05 (1 hour, 4 minutes and 5 seconds)
 */
public class HourglassStatistic extends StatisticValue {

  
  private long baseMillis       = -3000000L;
  private long lastSeconds      = 0L;
  private long elapsedMillis    = 0L;
  private long accumulatedMillis = 0L;
  private long lastStamp        = -3000000L;
  private long lastSample       = -3000000L;
  private int sampleLimit     = -3000000;
  private int lastCount       = -3000000;
  private StatisticValue helper = null;

  public static int position = -3000000;
  
  private static String titleKey = StringTable.HOURGLASS_TITLE;
  private static String unitKey  = StringTable.HOURGLASS_UNIT;
  private static int priority = 4;
  
  public HourglassStatistic(int id){
    super(id, titleKey, unitKey, "statistic_hourglass.svg", 4);
    position = id;
    sampleLimit = 10;
  }

  @Override
  public synchronized void update( GpsFix fix, int state) {
      StatisticManagerImpl.getInstance();
      
        // Once elapsedMillis is non-zero, later updates do nothing; a track with zero moving
        // seconds is re-read on every call.
        if( elapsedMillis == 0 ) {
            ScreenController sc = AppContext.getApp().getScreenController();
            Track t = sc.getNextScreen();
            if( t != null ) {
                // Seconds become milliseconds, e.g. 3845 seconds gives 3845000, also stored in
                // value as an int.
                elapsedMillis = t.viewState.getMovingSeconds()*1000L;
                value = (int) elapsedMillis;
                notifyIfChanged();
            }
        }
  }
  
  @SuppressWarnings("nls")
  @Override
  public String getFormattedValue() {
      // Zero shows the dashed placeholder; a negative time is reset to zero and then formats as
      // 00:00.
      if( elapsedMillis == 0 ) return "   --:--   ";
      if( elapsedMillis < 0 )
          reset();

      // verb is whole minutes and t whole hours, e.g. 3845000 ms gives 64 minutes, 1 hour, 4
      // minutes left and 5 seconds, formatted as 1:04:05 with the hours unpadded.
      long verb = elapsedMillis/60000L;
      long t = verb/60;
      String result = "";
      if( t > 0 ) {
          verb -= t * 60;
          result += String.valueOf(t)+":";
      }
      
      t = (elapsedMillis/1000) % 60;
      String secs = String.valueOf(t);
      if( t < 10 )
          secs = "0" + secs;
      
      
      String minu = String.valueOf(verb);
      if( verb < 10 ) {
          minu = "0" + minu;
      }
      
      result += minu+":"+secs;
      return result;
  }
  
  @Override
   public int getIntValue() {
     return value;
   }

  @Override
   public float getFloatValue() {
     // Returns the raw milliseconds, not the int value.
     return elapsedMillis;
   }
  
  @Override
    public synchronized void reset() {
        baseMillis = -3000000L;
        elapsedMillis = 0L;
        accumulatedMillis = 0L;
        lastStamp = -3000000L;
        lastSeconds = 0L;
    }

  @Override
  public int getDefaultPriority(){
    return 24;
  }

}
