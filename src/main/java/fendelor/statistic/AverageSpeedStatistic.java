/*
 * Mirrors the speed of the screen controller's current screen. Each update reads getSpeed(false)
 * from that screen's view state, truncates it to int, stores it and calls notifyIfChanged;
 * notification also runs when there is no screen. Its static index lets the pace statistics find
 * it in the manager. The display treats value as tenths.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.util.Logger;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class AverageSpeedStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.averageSpeedName;
	private static String description = StringTable.averageSpeedDescription;

	private int speedIndex = -3000000;
	private StatisticManager manager = null;


	public AverageSpeedStatistic( final int index )
	{
        super( index, name, description, 10, "statistic_speed_avg.svg", 3 );
        AverageSpeedStatistic.index = index;

		manager = StatisticManagerImpl.getInstance();
		speedIndex = SpeedStatistic.index;

        // This only logs a hint when this statistic is ordered before the speed statistic.
        if( index<speedIndex )
        {
            Logger.logHint( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + name );
        }
	}


	@Override
	public void update( final GpsFix gpsFix, final int satellites )
	{
		StatisticManager m = StatisticManagerImpl.getInstance();
        ScreenController screens = AppContext.getApp().getScreenController();
        final Track screen = screens.getCurrentScreen();

		// Without a current screen the previous value is kept, but notifyIfChanged still runs.
		if( screen!=null )
		{
            float precision = screen.viewState.getSpeed( false );
            // The float is truncated, so a speed of 57.9 is stored as 57 and shown as "5.7".
            this.value = (int)precision;
		}

		notifyIfChanged();
    }


    @Override
	public String getFormattedValue()
	{
        String result = "";

		if( value==-3000000 )
		{
			result = "   --:--   ";
		}
		else if( value>0 )
		{
			float speed = value / 10f;
			result = String.valueOf( speed );
		}
		else
		{
			result = "0.0";
		}

		return result;
	}


	@Override
	public int getIntValue()
	{
		// When value is -3000000, the int getter reports 0 instead; the float getter does the
		// same.
		if( value == -3000000 )
		{
			return 0;
		}
		else
		{
			return super.getIntValue();
		}
	}


	@Override
	public float getFloatValue()
	{
		if( value != -3000000 )
		{
			return super.getFloatValue();
		}
		else
		{
			return 0;
		}
	}


	@Override
	public void reset()
	{
		super.reset();
	}

    @Override
	public int getDefaultPriority()
	{
		return 16;
	}
}
