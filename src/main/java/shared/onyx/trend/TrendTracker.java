package shared.onyx.trend;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.MathUtil;

/**
 * Tracks trends in spatial data by finding optimal values based on
 * a distance function and supporting trend direction inference.
 */
public final class TrendTracker {

	private double index;

	// Current tracked index

	private Coordinate position;

	// Computed position from index

	private double offset;

	// Value associated with the object that holds the minimum distance

	private int endIndex;

	// Bearing of the track segment at the tracked index

	private double minDistance = Double.MAX_VALUE;

	// Minimum tracked value

	private TrendCounter counter;



	/**
	 * Creates a new TrendTracker with the initial values.
	 *
	 * @param previous	previous TrendTracker with initial values
	 */
	public TrendTracker(TrendTracker previous) {
		// The previous counter is copied, so direction confidence carries over between
		// calculations. A fresh tracker needs 3 consecutive moves.
		counter = previous != null ? new TrendCounter(previous.counter) : new TrendCounter(3);
	}



	/**
	 * Attempts to update trend values if the provided distance is less than
	 * the currently tracked minimum distance.

	 * @param distance the evaluated distance
	 * @param index the associated index
	 * @param offset the associated value
	 * @return true if values were updated, false otherwise
	 */
	public boolean tryUpdate(double distance, double index, double offset) {
		// minDistance starts at Double.MAX_VALUE, so the first non-negative distance is always
		// taken. Negative and NaN distances are rejected. On a tie the earlier candidate is kept.
		if (distance >= 0 && distance < minDistance) {
			this.index = index;
			this.minDistance = distance;
			this.offset = offset;
			return true;
		}
		return false;
	}



	/**
	 * Attempts to update trend values with tolerance logic if a tolerance object is provided.
	 * Adjusts the distance based on whether the trend is rising and whether the offset changed significantly.
	 *
	 * @param distance	the evaluated distance
	 * @param index		the associated index
	 * @param offset	the associated value
	 * @param previous	the previous TrendTracker
	 * @param tolerance	the tolerance settings for adjusting the distance
	 * @return true if values were updated, false otherwise
	 */
	public boolean updateWithTolerance(double distance, double index, double offset, TrendTracker previous, Tolerance tolerance) {
		if (tolerance != null) {
			// With no previous tracker both references are 0, so isRising is false for any
			// non-negative index and the offset is compared against 0.
			double referenceIndex = 0;
			double referenceOffset = 0;

			if (previous != null) {
				referenceIndex = previous.getIndex();
				referenceOffset = previous.getOffset();
			}

			// Determine if the trend is rising (based on index in track)
			boolean isRising = index < referenceIndex;

			// Check if the absolute offset difference exceeds the threshold
			boolean isOffsetChanged = MathUtil.absDouble(offset - referenceOffset) > tolerance.getThreshold();

			// Adjust the distance based on trend and threshold state
			distance = tolerance.adjust(distance, isRising, isOffsetChanged);
		}

		// Attempt to update tracked values
		return tryUpdate(distance, index, offset);
	}



	/**
	 * Copies values from another TrendTracker.
	 *
	 * @param other the TrendTracker to copy from
	 */
	public void copyFrom(TrendTracker other) {
		index = other.getIndex();
		minDistance = other.minDistance;
		offset = other.getOffset();
		endIndex = other.getEndIndex();
		position = other.getPosition();
		// The counter is copied, not shared, so later updates here leave the other tracker's
		// direction alone.
		counter = new TrendCounter(other.counter);
	}



	/**
	 * Updates values from another TrendTracker and its associated distance.
	 *
	 * @param ref the reference TrendTracker
	 * @param distance the new distance
	 * @return true if update was successful, false otherwise
	 */
	public boolean updateFromTracker(TrendTracker ref, double distance) {
		if (ref != null) {
			// Takes ref's index and offset with the caller's distance; it wins only if that
			// distance is below the current minimum.
			return tryUpdate(distance, ref.index, ref.offset);
		}
		return false;
	}



	/**
	 * Updates the segment bearing, the position and the trend direction from the tracked index.

	 * @param track	list of GPS trackPoints
	 * @param ref	the reference TrendTracker
	 */
	public void update(DynamicArray<TrackPoint> track, TrendTracker ref) {
		// The track needs at least two points. If tryUpdate never succeeded, index is still 0.
		endIndex = TrendUtils.segmentAngle(index, track.getBackingArray(), track.size());
		position = TrendUtils.pointAt(index, track);

		// Update direction tracker
		if (ref != null) {
			// ref's index is the old value and this index the new one, so moving forward along the
			// track counts as increasing.
			counter.update(ref.getIndex(), getIndex());
		}
		else {
			// Without a reference the count restarts, but the last direction is kept.
			counter.reset();
		}
	}



	/**
	 * Returns the current tracked index.

	 * @return the tracked index
	 */
	public final double getIndex() {
		return index;
	}



	/**
	 * Returns the current position.

	 * @return the {@link Coordinate} position
	 */
	public Coordinate getPosition() {
		return position;
	}



	/**
	 * Returns the offset value associated with the tracked object.

	 * @return the offset value
	 */
	public final double getOffset() {
		return offset;
	}



	/**
	 * Returns the bearing of the track segment at the tracked index.

	 * @return the segment bearing
	 */
	public int getEndIndex() {
		return endIndex;
	}



	/**
	 * Returns the current trend direction.

	 * @return the direction
	 */
	public Direction getDirection() {
		return counter.getDirection();
	}



	/**
	 * Provides a debug-friendly string representation of the tracker state.

	 * @return string representation
	 */
	@Override
	public String toString() {
		return "Index: " + index + " | minDistanceToPos" + minDistance + " | " + counter.toString();
	}
}
