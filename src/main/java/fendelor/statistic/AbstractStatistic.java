/*
 * Base for exercise statistics whose keys, suffix, name, description, sample count, value scaling
 * and icon are read from the string table and from the output type of the ExerciseSettings
 * singleton at each call, so a change of output type shows up without rebuilding the statistic.
 * The constructor passes empty strings for name, description and icon to the parent and stores the
 * index statically.
 */
package fendelor.statistic;

import shared.onyx.lang.StringTable;
import shared.onyx.util.Background;

import javax.microedition.ui.Image;

import fendelor.stats.StatisticValue;
import fendelor.u.statistics.ExerciseSettings;
import fendelor.store.IconLoader;
import fendelor.store.IconLoader.IconLocation;

public abstract class AbstractStatistic extends StatisticValue
{
	/**
	 * Static, so every AbstractStatistic constructor overwrites it and it holds the index of the
	 * most recently built instance.
	 */
	public static int index = -3000000;

    
	protected AbstractStatistic( int index, int priority )
	{
		super( index, "", "", "", priority, 10 );
		
		AbstractStatistic.index = index;
	}

	
	@Override
	public String[] getKeys()
	{
		return new String[]{ StringTable.exerciseKeyFirst, StringTable.exerciseKeySecond,
				             StringTable.exerciseKeyThird, StringTable.exerciseKeyFourth, StringTable.exerciseKeyFifth, StringTable.exerciseKeySixth,
                             StringTable.exerciseKeySeventh };
	}

	
	@Override
	public String getSuffix()
	{
		return StringTable.exerciseSuffix;
	}

	
	@Override
	public String getName2()
	{
		return ExerciseSettings.getInstance().outputType.getName();
	}
	
	
	@Override
	public String getDescription()
	{
		return ExerciseSettings.getInstance().outputType.getDescription();
	}

	
	@Override
	public int getSampleCount()
	{
		return ExerciseSettings.getInstance().outputType.getScale();
	}
	
	
	/**
	 * The settings argument is not read; the index is scaled through the singleton's current
	 * output type and the result is truncated to int.
	 */
	protected int getValueAt( int index, ExerciseSettings settings )
	{
		return (int)ExerciseSettings.getInstance().outputType.scaleValue( index );
	}
	
	
	@Override
	public synchronized Image getStatistic()
	{  return IconLoader.loadIconStyled( IconLocation.STATISTICS, Background.WHITE, ExerciseSettings.getInstance().outputType.getIconName() );
	}
}
