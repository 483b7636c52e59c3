/*
 * Converts the maximum held by the statistic registered at MaxSpeedPaceStatistic.index into a pace
 * shown as minutes and seconds. The constructor fetches that statistic, and update fetches it
 * again while it is missing, logging and skipping the update if it still cannot be found. Except
 * for the priority passed to the parent, the logic matches MaxSpeedStatistic.
 */
package fendelor.statistic;

import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;

import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;

public class MaxSpeedLastStatistic extends StatisticValue
    {
    public static int index = -3000000;

    private static String name = StringTable.maxSpeedName;
    
    private static String description = StringTable.maxSpeedDescription;

    private float maxValue = -3000000.0F;
    
    private float lastMax = -3000000.0F;
    
    private StatisticValue maxPaceStatistic = null;

    private float pace = -3000000.0F;
    
    
    public MaxSpeedLastStatistic( final int key )
        {
            super( key, name, description, 100, "statistic_speed_max.svg", 6 );
            MaxSpeedLastStatistic.index = key;
             
            // index is this class's static field, just set to key. The check only logs when it is
            // below the pace statistic's index; construction continues.
            if( index<MaxSpeedPaceStatistic.index )
            {
                Logger.logError( "EEROR: StatisticValue has a dependence to another value but has a false position in the vector! : " + name );
            }
           
            StatisticManager m = StatisticManagerImpl.getInstance();
            maxPaceStatistic = m.getStatistic( MaxSpeedPaceStatistic.index );
        }


	@Override
	public void update( final GpsFix gpsFix, final int satelliteCount )
        {
            // The lookup is repeated here because the maximum statistic may have been registered
            // after this one was constructed.
            if(maxPaceStatistic == null)
               {
                   StatisticManager m = StatisticManagerImpl.getInstance();
                   maxPaceStatistic = m.getStatistic( MaxSpeedPaceStatistic.index );
                 
                  if(maxPaceStatistic == null)
                  {
                    Logger.logError( "ERROR: " + this.getClass().getName() + ", no StatisticValuePace instance!" );
                    return;
                   }
               }
            
               // A maximum that is not positive sets value back to 0.
               if( maxPaceStatistic.isChanged() && maxPaceStatistic.getFloatValue()>0)
               {
                   // A maximum of 15 gives 240, and value 24000 is shown as "4:00".
                   pace = 3600.0f / maxPaceStatistic.getFloatValue();
                   // The product is truncated. A maximum of 7 gives a pace of 514.28 and a value
                   // of 51428, which shows as "8:34".
                   value = (int)(pace*100);
               }
               else if( maxPaceStatistic.getFloatValue()<=0 )
               {
                   value = 0;
               }
            
               // Notification runs on every update that got past the lookup, including updates
               // where an unchanged positive maximum left value untouched.
               notifyIfChanged();
        }


        @Override
        public String getFormattedValue()
	{
            String result = "";

            // value/100 is shown as m:ss; zero or less shows the placeholder.
            final int seconds = value/100;

            if( seconds>0 )
            {
                // The seconds part is padded to two digits but the minutes part is not, so 605
                // shows "10:05" and 65 shows "1:05".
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
    }
