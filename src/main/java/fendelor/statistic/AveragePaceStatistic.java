/*
 * Derives a pace from the average speed statistic and shows it as minutes and seconds. The
 * reference to that statistic is fetched once in the constructor and used as is in update. This
 * means the average speed statistic must already be registered when this one is constructed. Each
 * update recomputes value from a changed, positive average speed or sets it to zero, then calls
 * notifyIfChanged.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;

import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class AveragePaceStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.averagePaceName;
	private static String description = StringTable.averagePaceDescription;

	private StatisticValue averageSpeed = null;
	
	private float pace = -3000000.0F;
	

	public AveragePaceStatistic( final int index )
	{
        super( index, name, description, "statistic_speed_avg.svg", 3 );
        AveragePaceStatistic.index = index;
        
        // This only logs when this statistic is ordered before the average speed statistic;
        // construction carries on.
        if( AveragePaceStatistic.index<AverageSpeedStatistic.index )
        {
            Logger.logError( "ERROR: " + this.getClass().getName() + ", current Key is smaller than StatisticValuePace! " + index );
        }
        
       
        StatisticManager m = StatisticManagerImpl.getInstance();
        averageSpeed = m.getStatistic( AverageSpeedStatistic.index );
	}
	
	
	@Override
	public void update( final GpsFix fix, final int satellites )
    {
        // A speed of 20 gives pace 1800 and value 180000, which is shown as "3:00". An unchanged
        // or non-positive speed gives 0 and the placeholder.
        if( averageSpeed.isChanged() && averageSpeed.getFloatValue()>0)
           {
           pace = 36000.0f / averageSpeed.getFloatValue();
           value = (int)(pace*100);
           }
           else
           {
            value = 0;
           }
        
        notifyIfChanged();
    }

	
	@Override
	public String getFormattedValue()
	{
        String result = "";

		// The minute and second split works on value/1000; a stamp of 65 shows "1:05", and the
		// minutes are not padded.
		final int stamp = value/1000;

    	if( stamp>0 )
    	{
			final int seconds = stamp%60;
			String t2 = String.valueOf(seconds);
			if(seconds<10)
				t2="0"+t2;

			result = String.valueOf(stamp/60) + ":" + t2;
		}
		else
		{
            result =  "   --:--   ";
		}

        return result;
	}
	
	
	/**
	 * Both numeric getters report zero; the pace is only visible through getFormattedValue.
	 */
	@Override
	public int getIntValue()
	{
	   return 0;
	}

	
	@Override
	public float getFloatValue()
	{
	   return 0f;
	}

	
	@Override
	public void reset()
	{
	}
}
