package shared.onyx.trend;

/**
 * Tracks trend direction with a counter-based approach that builds confidence
 * over consecutive increases or decreases before declaring a trend.
 */
public class TrendCounter {

	// Minimum or maximum count needed to trigger direction
	private int threshold;

	// Current trend state
	private Direction direction;

	// Internal count tracking consecutive movement
	private int counter;



	/**
	 * Direction stays NOTHING until the first update().
	 */
	public TrendCounter(int threshold) {
		this.threshold = threshold;
		direction = Direction.NOTHING;
	}



	/**
	 * Clones the state of another TrendCounter.
	 *
	 * @param other the TrendCounter to copy from
	 */
	public TrendCounter(TrendCounter other) {
		if (other != null) {
			threshold = other.threshold;
			counter = other.counter;
			direction = other.direction;
		}
	}



	/**
	 * Returns the current trend direction.
	 *
	 * @return the direction of the trend (INCREASING, DECREASING, STANDSTILL, NOTHING)
	 */
	public Direction getDirection() {
		return direction;
	}



	/**
	 * Updates the trend state based on the new measurement.
	 * If movement exceeds the threshold in a direction, it signals an increasing
	 * or decreasing trend. Otherwise, returns to STANDSTILL.
	 *
	 * @param minDistance the previous value
	 * @param newValue the new value
	 */
	public void update(double minDistance, double newValue) {
		Direction newDirection = Direction.STANDSTILL;

		// A move against the current count restarts it at 0, so only consecutive moves count. With
		// threshold 3, three increases give INCREASING; +, +, - leaves the counter at -1 and
		// STANDSTILL.
		if (newValue > minDistance) {
			if (counter < 0)
				counter = 0;

			counter++;

			if (counter >= threshold) {
				newDirection = Direction.INCREASING;
			}
		}
		else if (newValue < minDistance) {
			if (counter > 0)
				counter = 0;

			counter--;

			if (counter <= -1 * threshold) {
				newDirection = Direction.DECREASING;
			}
		}

		// Transition from active direction to standstill resets counter
		if (direction != Direction.STANDSTILL && newDirection == Direction.STANDSTILL) {
			// This also fires when leaving NOTHING, so a first update below the threshold keeps no
			// partial count; counts only build up from STANDSTILL.
			counter = 0;
		}

		direction = newDirection;
	}



	/**
	 * Provides a debug-friendly string representation of the current counter state.
	 *
	 * @return string showing counter and threshold
	 */
	@Override
	public String toString() {
		return "Counter: " + counter + " | Threshhold: " + threshold;
	}



	/**
	 * Resets the internal counter to its initial state.
	 */
	public void reset() {
		// The direction is left unchanged.
		counter = 0;
	}
}
