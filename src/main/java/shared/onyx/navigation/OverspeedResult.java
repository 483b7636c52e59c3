package shared.onyx.navigation;

/**
 * What one OverspeedDetector update found: the measured value (the distance to the point or the
 * drop along the track), its change per second, whether the approach was detected, and whether it
 * is fast enough to trigger an alert.
 */
public class OverspeedResult
{
	private final boolean triggered;
	private final double distance;
	private final double rate;
	private final boolean inRange;

	public OverspeedResult(boolean triggered, double distance, double rate, boolean inRange)
	{
		this.triggered = triggered;
		this.distance = distance;
		this.rate = rate;
		this.inRange = inRange;
	}

	/**
	 * True when the approach was detected and, with a scaler, the value is below the scaled rate.
	 */
	public boolean isTriggered()
	{
		return triggered;
	}

	/**
	 * True when the detector counted enough approaching steps, whether or not it triggered.
	 */
	public boolean isInRange()
	{
		return inRange;
	}

	public double getDistance()
	{
		return distance;
	}

	/**
	 * The last counted change per second.
	 */
	public double getRate()
	{
		return rate;
	}
}
