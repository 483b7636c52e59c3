/*
 * Tracks moving time read from the current screen's view state and formats it as clock text.
 * update converts moving seconds to milliseconds, stores the result both in elapsedMillis and in
 * value, and then notifies. Formatting and the float getter read elapsedMillis, while the int
 * getter reads value. update and reset are synchronized on the instance, but getFormattedValue is
 * not.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class ElapsedTimeStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.elapsedTimeName;
	private static String description = StringTable.elapsedTimeDescription;

	private long startValue = -3000000L;
	private long baseValue = 0;
	private long elapsedMillis = 0;
	private long minuteCache = 0;
	private long lastValue = -3000000L;
	private long spareValue = -3000000L;

	private int period = -3000000;
	private int lastInt = -3000000;	

	private StatisticValue linkedValue = null;


	public ElapsedTimeStatistic( final int index )
	{
        super( index, name, description, "statistic_hourglass.svg", 3 );
        ElapsedTimeStatistic.index = index;

		period = 10;
	}
	

	@Override
	public synchronized void update( final GpsFix satellites, final int satelliteCount )
	{
	    StatisticManager m = StatisticManagerImpl.getInstance();
        ScreenController screens = AppContext.getApp().getScreenController();

		final Track screen = screens.getCurrentScreen();
	    
    	if(screen!=null)
    	{
                // Seconds are widened to long before the multiplication. The cast to int for value
                // holds up to 2147483647 ms, about 596 hours.
                elapsedMillis = screen.viewState.getMovingSeconds() * 1000L;

	    		this.value = (int)(elapsedMillis);
	    		
	    		notifyIfChanged();
    	}
	}


	@Override
	public String getFormattedValue()
    {
		String result = "";

		// Zero elapsed time shows the placeholder instead of "00:00".
		if( elapsedMillis==0 )
		{
			result = "   --:--   ";
		}
		else
		{
    		// reset zeroes elapsedMillis before the digits are computed, so a negative time is
    		// printed as "00:00".
    		if(elapsedMillis<0)
    		{
    			reset();
    		}

    		// in minuten
    		long minutes = elapsedMillis / (1000 * 60 * 1);

	    	// in stunden
	    	long hours = minutes / 60;

	    	String h = "";
	    	// For 3725000 ms, minutes is 62 and hours is 1, which leaves 2 minutes; seconds is
	    	// 3725 % 60 = 5, giving "1:02:05". Without hours there is no hour prefix.
	    	if(hours>0)
	    	{
	    		h = String.valueOf(hours) + ":";

	    		// ziehe die anzahl der stunden ab
	        	minutes -= hours * 60;
	    	}

	    	// in sekunden
	    	long seconds = elapsedMillis / (1000) % 60;

	    	String t2 = String.valueOf(seconds);
	    	if(seconds<10)
	    		t2="0"+t2;

	    	String m = String.valueOf(minutes);
	    	if(minutes<10)
	    	m="0"+m;

	    	result = h + m +":"+ t2;
		}

    	return result;
    }

	
    /**
     * Returns value, the millisecond count cast to int; after an update with a screen it matches
     * elapsedMillis.
     */
    @Override
    public int getIntValue()
    {
       return value;
    }

    @Override
    public float getFloatValue()
    {
       return elapsedMillis;
    }

	
	/**
	 * Clearing elapsedMillis returns the display to the placeholder. value is not touched here and
	 * keeps its number until the next update with a screen.
	 */
	@Override
	public synchronized void reset()
	{
		startValue = -3000000L;
		elapsedMillis = 0;
		minuteCache = 0;
		lastValue = -3000000L;
		baseValue = 0;
	}

	
	@Override
	public int getDefaultPriority()
	{
		return 24;
	}
}
