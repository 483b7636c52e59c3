package shared.onyx.filter2;

// Fit a line to the data points in a sliding window.
public class LinearFitter
{
	/**
	 * Unfilled slots count as samples at x=0, y=0, because n below is always windowSize.
	 */
	private RingBuffer window;
	private int windowSize;
	private boolean dirty;
	private double slope;
	private double intercept;

	public LinearFitter( int windowSize )
	{
		this.windowSize = windowSize;
		this.window = new RingBuffer( windowSize, 4 );
	}

	public void addSample( int x, int y )
	{
		window.add( x, y, x*x, x*y );
		dirty = false;
	}

	public double getSlope()
	{
		recompute();
		return slope;
	}

	private void recompute( )
	{
		if( dirty == false )
		{
			// Sums of x, y, x^2 and x*y over the window
			int x = window.getSum( 0 );
			int y = window.getSum( 1 );
			int x2 = window.getSum( 2 );
			int xy = window.getSum( 3 );

			int n = windowSize;
			// d is n*sum(x^2) - (sum x)^2. It is zero when every x in the window is equal, and
			// then slope and intercept keep their previous values.
			int d = (n * x2) - (x * x);

			if( d != 0 )
			{
				slope = ((n * xy) - (x * y)) / (double)d;
				intercept = (y / (double)n) - (slope * x) / n;
			}
		}
	}
}
