package shared.onyx.trend;

import shared.onyx.geo.Coordinate;

/**
 * Represents a local maximum or minimum trend point, encapsulating its own position,
 * its corresponding trend tracker, and optional upper and lower bounds.
 * Extrema are defined using a trend tracker and are marked as significant based on trend direction
 * (e.g., falling or flat behavior).
 */
public final class Extrema {

	private Coordinate position;

	// Tracker for the current extrema (values inside its index range)

	private TrendTracker tracker;

	// Optional trackers for upper and lower bounding ranges

	private TrendTracker upper, lower;

	private boolean significant;



	/**
	 * Constructs an Extrema object using provided trackers and reference values,
	 * and computes its significance based on trend analysis.
	 *
	 * @param position	the geographic position
	 * @param tracker	the trend tracker for the extrema
	 * @param upper		the upper bound tracker
	 * @param lower		the lower bound tracker
	 * @param ref		reference data for continuity or comparison
	 */
	public Extrema(Coordinate position, TrendTracker tracker, TrendTracker upper, TrendTracker lower, Extrema ref) {
		this.position = position;
		this.tracker = tracker;
		this.upper = upper;
		this.lower = lower;
		// Falling alone makes an extrema significant; a flat one only inherits significance from a
		// significant previous result. With ref null, only falling counts.
		significant = isFalling() || (isFlat() && ref != null && ref.isSignificant());
	}



	/**
	 * Returns the geographic position of the extrema.
	 *
	 * @return a {@link Coordinate} object representing the position
	 */
	public Coordinate getPosition() {
		return position;
	}



	/**
	 * Returns the internal trend tracker.
	 *
	 * @return the {@link TrendTracker} instance
	 */
	public TrendTracker getTracker() {
		return tracker;
	}



	/**
	 * Returns the upper bound tracker.
	 *
	 * @return the upper {@link TrendTracker}
	 */
	public final TrendTracker getUpper() {
		return upper;
	}



	/**
	 * Returns the most relevant trend tracker,
	 * choosing upper if available, otherwise defaulting to internal tracker.
	 *
	 * @return the active {@link TrendTracker}
	 */
	public TrendTracker getActive() {
		// upper is null when the extrema was calculated without outer trackers, so this then falls
		// back to the middle tracker.
		return upper != null ? upper : tracker;
	}



	/**
	 * Indicates whether this extrema is considered significant.
	 *
	 * @return {@code true} if significant; {@code false} otherwise
	 */
	public boolean isSignificant() {
		return significant;
	}



	/**
	 * Checks if the extrema is part of a falling trend.
	 *
	 * @return {@code true} if trend is decreasing; {@code false} otherwise
	 */
	private boolean isFalling() {
		// A rising upper tracker rules out both falling and flat, so such an extrema is never
		// significant.
		if (upper != null && upper.getDirection() == Direction.INCREASING)
			return false;
		// The lower tracker, when present, decides the direction instead of the middle tracker.
		Direction direction = (lower != null ? lower : tracker).getDirection();
		return direction == Direction.DECREASING;
	}



	/**
	 * Checks if the extrema lies within a flat region.
	 *
	 * @return {@code true} if flat; {@code false} otherwise
	 */
	private boolean isFlat() {
		if (upper != null && upper.getDirection() == Direction.INCREASING)
			return false;
		final TrendTracker ref = lower != null ? lower : tracker;
		final Direction direction = ref.getDirection();
		// Flat covers both STANDSTILL and NOTHING.
		return direction != Direction.DECREASING && direction != Direction.INCREASING;
	}



	/**
	 * Returns the lower bound tracker.
	 *
	 * @return the lower {@link TrendTracker}
	 */
	public final TrendTracker getLower() {
		return lower;
	}
}
