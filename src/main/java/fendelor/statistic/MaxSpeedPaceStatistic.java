/*
 * Keeps a running maximum of the speed statistic's float value and stores it multiplied by ten.
 * The speed statistic is read through the manager by the index captured at construction. For that
 * reason SpeedStatistic must have been constructed first, so that its static index was already
 * set.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;

import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class MaxSpeedPaceStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.maxSpeedPaceName;
	private static String description = StringTable.maxSpeedPaceDescription;

	private int speedIndex = -3000000;
	private StatisticManager manager = null;

	private float maxSpeed = -3000000.0F;
	private float speed = -3000000.0F;
	
	
	public MaxSpeedPaceStatistic( final int index )
	{
        super( index, name, description, 10, "statistic_speed_max.svg", 3 );
        MaxSpeedPaceStatistic.index = index;

		manager = StatisticManagerImpl.getInstance();
		speedIndex = SpeedStatistic.index;

        if( index<speedIndex )
        {
            Logger.logHint( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + name );
        }
    }

	
	@Override
	public void update( final GpsFix gpsFix, final int satellites )
	{
		// Only an update where the speed statistic reports a change is considered; otherwise the
		// maximum and value stay as they are.
		if( manager.getStatistic(this.speedIndex).isChanged() )
		{
			speed = manager.getStatistic(this.speedIndex).getFloatValue(); 
			
			// The -3000000 check accepts the first reading even if it is lower than that number.
			// Equal readings also rewrite value. A maximum of 12.34 is stored as 123.
			if( maxSpeed <= speed || maxSpeed == -3000000.0F )
			{
				maxSpeed = speed;
				this.value = (int)( maxSpeed * 10 );
				
			}
		}
		
		notifyIfChanged();
	}

	
	@Override
	public void reset()
	{
		// Restoring -3000000 makes the next changed speed start a new maximum.
		super.reset();
		
		maxSpeed = -3000000.0F;
		speed = -3000000.0F;		
	}

	
	@Override
	public int getDefaultPriority()
	{
		return 15;
	}
}
