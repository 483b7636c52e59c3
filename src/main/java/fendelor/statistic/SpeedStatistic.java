/*
 * Produces the current speed, stored in tenths, by blending two readings from each fix: the speed
 * from a SpeedTracker fed with the fixes, and the fix's getPrecision() times 3.6. Both readings
 * are scaled to thousandths and smoothed with weighted average filters. The ratio of the smoothed
 * tracker speed to the long-filtered fix reading becomes a correction factor. That factor times
 * the short-filtered fix reading is filtered again into pace, which a ThresholdCondition can force
 * to zero.
 */
package fendelor.statistic;

import shared.onyx.filter2.WeightedAverageFilter;
import shared.onyx.geo.GpsFix;
import shared.onyx.lang.StringTable;

import fendelor.geo.SpeedTracker;
import fendelor.stats.StatisticFilter;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.stats.StatisticValue;
import fendelor.u.motion.StrokeClassifier;
import fendelor.u.motion.ThresholdCondition;

public class SpeedStatistic extends StatisticValue
    {
    public static int index = -3000000;
    private static String name = StringTable.speedName;
    private static String description = StringTable.speedDescription;

    private StatisticFilter strokeFilter = null;
    
    private StatisticFilter thresholdFilter = null;
    
    private WeightedAverageFilter shortAverage = null;
    private WeightedAverageFilter longAverage = null;
    
    private WeightedAverageFilter shortSmoother = null;
    private WeightedAverageFilter longSmoother = null;  
    private WeightedAverageFilter paceSmoother = null;    
    
    private float pace = -3000000.0F;
    private float previousPace = -3000000.0F;
    
    private int speedTenths = 0;

    private float factor = 1.0F;
    
    private float smoothedSpeed = 0;
    private SpeedTracker speedTracker = null;

    private StatisticValue speedStatistic = null;
    
    public SpeedStatistic( final int index )
        {
        super( index, name, description, 10, "statistic_speed.svg", 3 );
        SpeedStatistic.index = index;
        
        speedTracker = new SpeedTracker(4, 90.0F);

        thresholdFilter = new ThresholdCondition(1.5F, 2);
    	strokeFilter = new StrokeClassifier();    	
    	
    	shortAverage = new WeightedAverageFilter(3);
    	longAverage = new WeightedAverageFilter(6);
    	
    	shortSmoother = new WeightedAverageFilter(3);
    	longSmoother = new WeightedAverageFilter(6);   
    	
    	paceSmoother = new WeightedAverageFilter(3);
    	
        }

        
    @Override
    public void update( final GpsFix gpsFix, final int satellites )
        { 
                // A null fix returns before any filter or the tracker is touched, so value keeps
                // its previous number.
                if(gpsFix == null)
                {
                  return;
                }
            
            if(speedStatistic==null)
            {
             StatisticManager m = StatisticManagerImpl.getInstance();
             speedStatistic = m.getStatistic( index );
            }
            
            // The tracker sees each fix before getSpeed is read, so the speed used below includes
            // this fix.
            speedTracker.update(gpsFix);
            
            //fetch speed value
            float speed = speedTracker.getSpeed();

            // Shorter window, filtered
            if (speed > 0)
            {
            	// Speeds enter the integer filters as thousandths; 4.25 becomes 4250 and returns
            	// divided by 1000. A tracker speed of zero or less leaves smoothedSpeed at its
            	// previous value.
            	int mill = (int) (speed * 1000);
               
            	int filteredspeed = shortAverage.add(mill, 100);
               this.smoothedSpeed = filteredspeed / 1000.0f;
            }
            
            // The same thousandths go into the long filter, built with 6, for meanPrecision and
            // the short filter, built with 3, for boost.
            float precision = gpsFix.getPrecision() * 3.6F; 
            
            int mill = (int) (precision * 1000);

            // tenths
            this.speedTenths = (int) (precision * 10);
            
            float meanPrecision = longSmoother.add(mill, 100) / 1000.0f;
            
            // short mean value
            float boost = shortSmoother.add(mill, 100) / 1000.0f;
                        
            
            
            // The factor is re-estimated only when both smoothed speeds exceed 1 and the tracker
            // speed is positive; smoothedSpeed 6 over meanPrecision 4 gives 1.5. Otherwise, a
            // factor of 1.5 drifts to 1.4 and then 1.32 on later updates.
            if (speed > 0 && smoothedSpeed > 1 && meanPrecision > 1)
            {  
               // ratio of tracked speed to fix speed, limited to 0.5 .. 1.5
               this.factor = (smoothedSpeed/meanPrecision);               
               
               if(factor<0.5f)
               {
                  this.factor = 0.5f;
               }
               if (factor > 1.5f)
               {
                  this.factor = 1.5f;
               }
            }
            else
            {
               // let the factor drift back towards 1
               factor = factor * 0.8f + 0.2f;
            }
            
            // A factor of 1.2 and a boost of 10 feed 12000 into the pace filter. The filtered
            // result divided by 1000 is pace, and value keeps tenths, so a pace of 12.34 stores
            // 123.
            pace = paceSmoother.add((int) (factor*boost*1000), 100)/1000.0f;

            // When the threshold condition matches, pace becomes zero and changed is set directly
            // before notifyIfChanged runs.
            if (thresholdFilter.matchesFloat(pace))
            {
                changed = true;
                pace = 0.0f;
                
            }

            value = (int) (pace*10);

            notifyIfChanged();
        }
    
    
    @Override
    public int getDefaultPriority()
        {  return 24;
    }
}
