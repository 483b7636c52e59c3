/*
 * Computes distance per hour of moving time from the view state of the screen controller's next
 * screen. A new value is taken only when the distance is positive and more than 600 moving seconds
 * have passed; otherwise the previous value stays. notifyIfChanged runs on every update.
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

public class ElevationGainStatistic extends StatisticValue
{
	public static int index = -3000000;

	private static String name = StringTable.elevationLossName;
	private static String description = StringTable.elevationLossDescription;


	public ElevationGainStatistic(final int index )
	{
        super( index, name, description, "statistic_hoehe_gain.svg", 4 );
        ElevationGainStatistic.index = index;
    }


	@Override
	public void update( final GpsFix gpsFix, final int satellites )
	{
	    StatisticManager m = StatisticManagerImpl.getInstance();
        ScreenController screens = AppContext.getApp().getScreenController();
        final Track screen = screens.getNextScreen();

		if(screen!=null)
		{
            final float dist = screen.viewState.getDistance();
	    	final long elapsedSeconds = screen.viewState.getMovingSeconds();

	    	// A distance of 5000 over 1200 seconds gives 1200/3600 = 0.333 hours and a value of
	    	// 15000. Dividing by 3600.0 keeps short times from truncating to zero hours.
	    	if( dist>0 && elapsedSeconds>600 )
	    	{
                this.value = (int)( (dist / (elapsedSeconds / 3600.0)) );
    		}
        }

		notifyIfChanged();
    }


    @Override
	public int getDefaultPriority()
	{
		return 13;
	}
}
