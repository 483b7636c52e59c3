/*
 * Maps the recent mean of the speed statistic to a level of 1, 2 or 3. The constructor registers
 * this object as a listener with the manager and looks up the SpeedStatistic by its static index.
 * Each onChanged call feeds positive speeds into a 30-entry IntRingStats and sets the level from
 * the ring's mean. getLevel returns the last level computed, which is 1 before any notification.
 */
package fendelor.u.stats;

import shared.onyx.util.Logger;

import fendelor.stats.StatisticListener;
import fendelor.stats.StatisticManager;
import fendelor.stats.StatisticManagerImpl;
import fendelor.statistic.SpeedStatistic;

public class SpeedLevelTracker implements StatisticListener, LevelSource
{ 

    private float currentSpeed = 0.0F;
    
    private int level = -1;    
    
    private StatisticManager registry = null;    
 
    private IntRingStats speedWindow = null;
    
    private SpeedStatistic speedStatistic = null;
    
    
    public SpeedLevelTracker()
        { super();
            
            registry = StatisticManagerImpl.getInstance();            
            registry.addListener( this );
            
            speedWindow = new IntRingStats( 30 );
            level = 1;

            // The cast requires the statistic at that index to be a SpeedStatistic. If none is
            // found, it is only logged here and looked up again on each notification.
            speedStatistic = (SpeedStatistic)registry.getStatistic(SpeedStatistic.index);
            
            if(speedStatistic==null)
                Logger.writeLine("ERROR: " + this.getClass().getName() + ", no StatisticValueSpeed available!" );
        }
    
    
    @Override
    public void onChanged( int index )
        { 
          // Every notification recomputes the level once the speed statistic is available; the changed index is not checked.
          if(speedStatistic==null)
              speedStatistic = (SpeedStatistic)registry.getStatistic(SpeedStatistic.index);
          if(speedStatistic==null)
              return;
          currentSpeed = speedStatistic.getFloatValue();
          
           
          // Zero and negative speeds are not added, so they leave the window as it was. An empty
          // ring has a mean of 0, which gives level 1.
          if( currentSpeed>0.0F )
          {
            speedWindow.add( currentSpeed );
          }
                
          
          // set to current mean
          currentSpeed = speedWindow.mean();
          
          
          // The thresholds apply to the mean: 14.99 gives level 1, 15 up to just under 30 gives
          // level 2, and 30 or more gives level 3.
          if(currentSpeed<15.0F)
          {
              level=1;
          }
          else if(currentSpeed<30.0F)
          {
              level=2;
          }
          else
          {                
             level=3;
          }
        }
    
    
   
    @Override
    public int getLevel()
        {  return level;
        }
    
}
