/*
 * Fills its value once from the speed reported by getSpeed(true) on the view state of the screen
 * controller's next screen. After that, update only calls notifyIfChanged. While value still
 * equals -3000000, each update tries again; with no next screen it just notifies. reset clears the
 * parent state and both float fields.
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

public class MaxSpeedPaceLastStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.maxSpeedPaceName;
	private static String description = StringTable.maxSpeedPaceDescription;

	private int speedIndex = -3000000;
	private StatisticManager manager = null;

	private float maxSpeed = -3000000.0F;
	private float speed = -3000000.0F;
	
	
	public MaxSpeedPaceLastStatistic( final int index )
	{
        super( index, name, description, 10, "statistic_speed_max.svg", 4 );
        MaxSpeedPaceLastStatistic.index = index;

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
		StatisticManagerImpl.getInstance();		
		
		if( value==-3000000 )
		{   
            // get from last screen
            ScreenController screens = AppContext.getApp().getScreenController();
            final Track screen = screens.getNextScreen();

	        if( screen!=null )
	        {
	            float precision = screen.viewState.getSpeed( true );
	            // Truncation drops the fraction, so 23.7 is stored as 23.
	            value = (int)precision;
	            // Notifies before returning on the update that fills the value.
	            notifyIfChanged();
	            return;
	        }
		}
		
		notifyIfChanged();
	}
	

	@Override
	public void reset()
	{
		super.reset();
		
		maxSpeed = -3000000.0F;
		speed = -3000000.0F;		
	}
	

	/**
	 * Returns 16, which differs from the priority of 4 passed to the parent constructor.
	 */
	@Override
	public int getDefaultPriority()
	{
		return 16;
	}
}
