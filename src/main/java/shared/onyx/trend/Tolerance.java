package shared.onyx.trend;

/**
 * Represents tolerance settings for adjusting trend values based on direction and offset.
 */
public class Tolerance {

	/**
	 * Offsets are base values that only take effect through scaled(). HIGH adds 22 * scale when
	 * rising without offset change; LOW adds nothing in that case.
	 */
	public static Tolerance HIGH_TOLERANCE = new Tolerance(22, 18, 14);

	public static Tolerance LOW_TOLERANCE = new Tolerance(0, 18, 14);



	/**
	 * Stays 0 for the two constants; only scaled() sets it.
	 */
	private double threshold;

	private double riseOffset;	// Offset if rising and the offset has not changed significantly

	private double fallOffset;	// Offset if not rising but the offset changed significantly

	private double steadyOffset;

	// Offset if rising and the offset changed significantly



	/**
	 * Creates a new Tolerance with specified offsets.

	 * @param rising	offset applied when rising without significant offset change
	 * @param falling	offset applied on significant offset change when not rising
	 * @param steady	offset applied on significant offset change when rising
	 */
	private Tolerance(double rising, double falling, double steady) {
		riseOffset = rising;
		fallOffset = falling;
		steadyOffset = steady;
	}



	/**
	 * Returns the threshold that an offset difference has to exceed
	 * to count as a significant change.

	 * @return the tolerance threshold
	 */
	public final double getThreshold() {
		return threshold;
	}



	/**
	 * Creates a scaled copy of this tolerance.

	 * @param scale		the scale factor
	 * @param threshold	the new threshold
	 * @return the scaled tolerance
	 */
	public Tolerance scaled(double scale, double threshold) {
		final Tolerance scaled = new Tolerance(riseOffset * scale, fallOffset * scale, steadyOffset * scale);
		scaled.threshold = threshold;
		return scaled;
	}



	/**
	 * Adjusts the given distance (or value) based on rising, falling, and offset change state.

	 * @param distance		the original value
	 * @param rising		whether the sequence is rising
	 * @param offsetChanged	whether the offset changed significantly
	 * @return the adjusted value
	 */
	public final double adjust(double distance, boolean rising, boolean offsetChanged) {
		// The combined case must be tested first, or rising would always take riseOffset. When
		// neither rising nor changed, the distance is returned unchanged. Example: HIGH scaled by
		// 0.5, rising and unchanged: 10 becomes 21.
		if (offsetChanged && rising) {
			distance += steadyOffset;
		}
		else if (rising) {
			distance += riseOffset;
		}
		else if (offsetChanged) {
			distance += fallOffset;
		}
		return distance;
	}
}
