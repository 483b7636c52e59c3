/*
 * Converts the speed statistic into time per unit, 3600 divided by speed, scaled by 100 and passed
 * through a weighted average filter. The result is shown as minutes and seconds. The speed
 * statistic is fetched at construction when this index is not below the speed statistic's;
 * otherwise it is fetched on update, and updates return early while it is missing.
 */
package fendelor.statistic;

import shared.onyx.filter2.WeightedAverageFilter;
import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;

import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class SpeedTimeStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.speedTimeName;
	private static String description = StringTable.speedTimeDescription;

    private StatisticValue speedStatistic = null;

	private float currentSpeed = -3000000.0F;
	
	private WeightedAverageFilter filter = null;
	
	public SpeedTimeStatistic( final int index )
	{
        super( index, name, description, 100, "statistic_speed.svg", 6 );
        SpeedTimeStatistic.index = index;

        // When this statistic is ordered first, the constructor only logs a hint and leaves the
        // lookup to update.
        if( SpeedTimeStatistic.index<SpeedStatistic.index )
        {
            Logger.logHint( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + name );
        }
        else
        {
            StatisticManager m = StatisticManagerImpl.getInstance();
            speedStatistic = m.getStatistic(SpeedStatistic.index);
        }
        filter = new WeightedAverageFilter(3);
        
	}

	
	@Override
	public String getFormattedValue()
	{
        String result = "";

		// value/100 is shown as m:ss, so 12500 becomes "2:05".
		final int seconds = value/100;

    	if( seconds>0 )
    	{
			final int seconds2 = seconds%60;
			String t2 = String.valueOf(seconds2);
			if(seconds2<10)
				t2="0"+t2;

			result = String.valueOf(seconds/60) + ":" + t2;
		}
		else
        {
            result = "   --:--   ";
		}

        return result;
    }


	@Override
	public void update( final GpsFix fix, final int satellites )
    {
        if(speedStatistic == null)
        {
            final StatisticManager m = StatisticManagerImpl.getInstance();
            speedStatistic = m.getStatistic( SpeedStatistic.index );
           if(speedStatistic == null)
           {
              return;  
           }
        }
        
       // currentSpeed changes only on a changed reading. A positive speed of 24 gives 150, and a
       // speed of exactly zero gives 0. An unchanged or negative reading keeps the previous
       // currentSpeed, which is fed to the filter again.
       if( speedStatistic.isChanged() && speedStatistic.getFloatValue()>0 )
       {  
           currentSpeed = 1.0f / speedStatistic.getFloatValue() * 3600.0f ; 
       }
       else if( speedStatistic.isChanged() && speedStatistic.getFloatValue()==0.0f )
       {  
           currentSpeed = 0.0f;   
       }
        
       // For 150 the filter receives 15000; a value of 15000 formats as "2:30".
       int tens = (int)(currentSpeed * 100);
       
     
       value = filter.add(tens, 1);
       
        notifyIfChanged();
    }

}
