/*
 * Gives the weighted mean of the last windowLength values: add stores v*weight and weight as two
 * RingBuffer columns, and average divides their sums using integer division.
 */
package shared.onyx.filter2;

// Perform a weighted average over a window of values.
public class WeightedAverageFilter
{
	private RingBuffer window;
	private int windowLength;

	public WeightedAverageFilter( int windowLength )
	{
		this.windowLength = windowLength;
		this.window = new RingBuffer( windowLength, 2 );
	}

	public int average()
	{
		int weightedSum = window.getSum( 0 );
		int weight = window.getSum( 1 );
		// A zero or negative total weight, as in an empty window, divides by 1 and so returns the
		// weighted sum itself.
		if( weight <= 0 )
			weight = 1;

		return weightedSum / weight;
	}

	public int add( int v, int weight )
	{
		window.add( v * weight, weight );
		return average();
	}

	@Override
	public String toString()
	{
		return "WeightedAverageFilter(WindowLength: " + windowLength + ")";
	}
}
