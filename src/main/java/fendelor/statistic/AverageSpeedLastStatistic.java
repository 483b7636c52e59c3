/*
 * Fills its value once from the speed in the view state of the screen controller's next screen.
 * While value still equals -3000000, each update reads getSpeed(false) from that screen, stores it
 * truncated to int and returns. Once value is set, update only calls notifyIfChanged. The display
 * treats value as tenths, so a stored 123 reads "12.3".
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

public class AverageSpeedLastStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.averageSpeedName;
	private static String description = StringTable.averageSpeedDescription;

	private int speedIndex = -3000000;
	private StatisticManager manager = null;


	public AverageSpeedLastStatistic( final int index )
	{   
        super( index, name, description, 10, "statistic_speed_avg.svg", 4 );
        AverageSpeedLastStatistic.index = index;

		manager = StatisticManagerImpl.getInstance();
		speedIndex = SpeedStatistic.index;

        // This only logs a hint when this statistic is ordered before the speed statistic;
        // construction continues.
        if( index<speedIndex )
        {
            Logger.logHint( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + name );
        }
	}

	
	@Override
	public void update( final GpsFix satellites, final int satelliteCount )
	{
        ScreenController screens = AppContext.getApp().getScreenController();
        
		// The fill happens only while value is -3000000. If there is no next screen, the method
		// falls through to notifyIfChanged and tries again on the next update.
		if( value==-3000000 )           
		{   
            // get from last screen
            final Track screen = screens.getNextScreen();

	        if( screen!=null )
	        {
	            float precision = screen.viewState.getSpeed( false );
	            value = (int)precision;                       
	            // Returning here skips notifyIfChanged on the update that fills the value.
	            return;
	        }
		}
		
		notifyIfChanged();
    }


	@Override
	public String getFormattedValue()
    {
		String result = "";
		// There are three cases: -3000000 shows the placeholder, a positive value shows tenths,
		// and zero or a negative value shows "0.0".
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
		// When value is -3000000, the method reports 0 instead of that number; the float getter
		// below does the same.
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
		return 17;
	}
}
