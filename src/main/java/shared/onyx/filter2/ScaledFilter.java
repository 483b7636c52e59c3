package shared.onyx.filter2;

/*
	Filter a float through an int filter.

	The float is converted into an int that represents that value
	multiplied by 10^N, fed to a WeightedAverageFilter, and the
	result is scaled back to a float.
 */
public class ScaledFilter
{
	private final WeightedAverageFilter averager;
	private float scale;

	public ScaledFilter( final int windowLen, final int prec )
	{
		averager = new WeightedAverageFilter( windowLen );
		scale = (float)Math.pow( 10, prec );
	}

	public float filter( float v, int weight )
	{
		// With prec 2, 1.234f becomes 123. Digits past prec are truncated toward zero, not
		// rounded.
		int i = (int)(v * scale);
		i = averager.add( i, weight );
		return (float)i / scale;
	}

	@Override
	public String toString()
	{
		return averager.toString();
	}
}
