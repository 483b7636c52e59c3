package shared.onyx.trend;

import shared.onyx.airspace.GeoUtils;
import shared.onyx.geo.Coordinate;
import shared.onyx.geometry.Point;
import shared.onyx.track.TrackPoint;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Range;
import shared.onyx.util.RangeIterable;

/**
 * Provides utility methods for trend analysis on geographic data sets.
 * Includes position interpolation, projection, and trend detection
 * based on distance minimization and spatial segmentation.
 */
public final class TrendUtils {

	/**
	 * Calculates a position extrema from the ranges of a {@link RangeIterable},
	 * using the target position as a reference point.
	 *
	 * @param position	the geographic coordinate of the object to track
	 * @param ranges	the RangeIterable
	 * @return the position extrema, or null if not valid (e.g., only one trackPoint),
	 */
	public static Extrema calculate(Coordinate position, RangeIterable<TrackPoint> ranges) {
		return calculateInternal(position, ranges, null, false);
	}



	/**
	 * Calculates a position extrema from the ranges of a {@link RangeIterable},
	 * using the target position as a reference point and considering the
	 * previous {@link Extrema} position
	 *
	 * @param position	the geographic coordinate of the object to track
	 * @param ranges	the RangeIterable
	 * @param ref		the reference Extrema
	 * @return the position extrema, or null if not valid (e.g., only one trackPoint),
	 */
	public static Extrema calculateWithPrevious(Coordinate position, RangeIterable<TrackPoint> ranges, Extrema ref) {
		return calculateInternal(position, ranges, ref, true);
	}



	/**
	 * Internal method to compute an {@link Extrema} based on proximity to a spatial object.
	 *
	 * @param position			the target position
	 * @param ranges			the {@link RangeIterable} trend tracking data
	 * @param ref				the reference {@link Extrema} for increasing/decreasing detection
	 * @param outerTrackers		whether to track the upper and lower trackers
	 * @return the computed {@link Extrema}, or null if fewer than 2 points are available
	 */
	private static Extrema calculateInternal(Coordinate position, RangeIterable<TrackPoint> ranges, Extrema ref, boolean outerTrackers) {
		final int size = ranges.source.size();
		final Object[] srcArray = ranges.source.getBackingArray();

		final Point p1 = new Point(), p2 = new Point(), object = new Point(position.getLongitude(), position.getLatitude());
		final Point.Triangle area = new Point.Triangle();

		Extrema result = null;

		// Each segment needs point i - 1, so fewer than two points yields null.
		if (size > 1) {
			// Four times the mean spacing of the last point's distance, used as the offset-change
			// threshold. Example: 1000 over 50 points gives 80.
			final double avgSpace = ranges.source.get(size - 1).distance * 4 / size;
			final double scale = computeScale(ranges.source);

			final Tolerance upperTolerance = Tolerance.HIGH_TOLERANCE.scaled(scale, avgSpace);
			final Tolerance lowerTolerance = Tolerance.LOW_TOLERANCE.scaled(scale, avgSpace);

			TrendTracker refUpper = null, refLower = null, refMiddle = null;
			TrendTracker upper, lower, middle;

			if (ref != null) {
				refUpper = ref.getUpper();
				refLower = ref.getLower();
				refMiddle = ref.getTracker();
			}

			// Without outer trackers these stay null; refreshTracker passes null through and
			// Extrema falls back to middle.
			upper = outerTrackers ? new TrendTracker(refUpper) : null;
			lower = outerTrackers ? new TrendTracker(refLower) : null;
			middle = new TrendTracker(refMiddle);

			for (Range range : ranges.ranges) {
				// Start is clamped to 1 because segment i joins points i - 1 and i. End is
				// inclusive, so range.end must be below size.
				final int start = range.start <= 0 ? 1 : range.start, end = range.end;

				for (int i = start; i <= end; ++i) {
					final TrackPoint ClTrackPoint = (TrackPoint) srcArray[i];
					final TrackPoint ImTrackPoint = (TrackPoint) srcArray[i - 1];

					p1.x = ImTrackPoint.getLongitude();
					p1.y = ImTrackPoint.getLatitude();

					p2.x = ClTrackPoint.getLongitude();
					p2.y = ClTrackPoint.getLatitude();

					final double distance = Math.sqrt(Point.segmentDistanceSquared(p1, p2, object, area));

					// The value segmentDistanceSquared writes into area is added to the segment
					// start. Example: i = 5 with 0.25 gives 4.25.
					final double index = i + area.area - 1;
					final double offset = valueAt(index, ranges.source);

					if (outerTrackers) {
						// Each outer tracker is compared against its own counterpart in ref, with
						// its own tolerance.
						upper.updateWithTolerance(distance, index, offset, ref != null ? ref.getUpper() : null, upperTolerance);
						lower.updateWithTolerance(distance, index, offset, ref != null ? ref.getLower() : null, lowerTolerance);
					}

					// The middle tracker uses no tolerance, so it keeps the plain nearest segment.
					middle.tryUpdate(distance, index, offset);
				}
			}

			// The previous upper index is offered again with an unpenalised distance, so upper
			// stays put unless a scanned candidate's adjusted distance is smaller. pointAt returns
			// null once that index lies beyond the track.
			if (outerTrackers && ref != null && ref.getUpper() != null) {
				// Stick to the previous upper position
				final Coordinate upperPos = pointAt(ref.getUpper().getIndex(), ranges.source);

				if (upperPos != null) {
					final double distance = Math.sqrt(upperPos.squaredDistance(position));
					upper.updateFromTracker(ref.getUpper(), distance);
				}
			}

			// Updates states to reflect current sequence
			middle = refreshTracker(middle, ranges, ref != null ? ref.getTracker() : null);
			// Refresh only after every candidate, so position, bearing and direction come from the
			// final index.
			upper = refreshTracker(upper, ranges, ref != null ? ref.getUpper() : null);
			lower = refreshTracker(lower, ranges, ref != null ? ref.getLower() : null);

			// ref is passed so a flat result can keep the previous significance.
			result = new Extrema(position, middle, upper, lower, ref);
		}
		return result;
	}



	/**
	 * Updates the provided {@link TrendTracker} based on segment geometry and optional reference.
	 *
	 * @param tracker	the tracker to update
	 * @param ranges	the sequence data
	 * @param ref		the reference tracker
	 * @return the updated tracker
	 */
	private static TrendTracker refreshTracker(TrendTracker tracker, RangeIterable<TrackPoint> ranges, TrendTracker ref) {
		if (tracker != null) {
			tracker.update(ranges.source, ref);
		}
		return tracker;
	}



	/**
	 * Interpolates a screen point at a fractional index of the track.
	 *
	 * @param index			the index
	 * @param source		the DynamicArray
	 * @param out			an optional output Point (can be null)
	 * @return the interpolated position, or {@code null} if index is out of bounds
	 */
	public static Point interpolateIndex(double index, DynamicArray<TrackPoint> source, Point out) {
		if (out == null)
			out = new Point();

		// The fractional part, e.g. 3.25 gives 0.25.
		final double remainder = index - (long) index;
		final TrackPoint preTrackPoint = index < 0 || index > source.size() - 1 ? null : source.get((int) index);

		if (index < 0 || index > source.size() - 1) {
			return null; // Point is outside of the track bounds
		}
		else if (index >= source.size() - 1) {
			// At the last trackPoint
			out.x = preTrackPoint.screenX;
			out.y = preTrackPoint.screenY;
		}
		else {
			final TrackPoint postTrackPoint = source.get((int) index + 1);
			final double dx = postTrackPoint.screenX - preTrackPoint.screenX;
			final double dy = postTrackPoint.screenY - preTrackPoint.screenY;
			// The scaled delta is truncated toward zero: dx = 10 at 0.25 adds 2.
			out.x = preTrackPoint.screenX + (int) (dx * remainder);
			out.y = preTrackPoint.screenY + (int) (dy * remainder);
		}
		return out;
	}



	/**
	 * Returns the interpolated coordinate position at a fractional index.
	 *
	 * @param index		the index
	 * @param source	the source DynamicArray
	 * @return the interpolated coordinate
	 */
	public static Coordinate pointAt(double index, DynamicArray<TrackPoint> source) {
		final double remainder = index - (long) index;
		final int size = source.size();

		Coordinate result;

		if (index < 0 || index > size - 1) {
			result = null;
		}
		else if (index == size - 1) {
			// At the last trackPoint
			double lat = source.get((int) index).getLatitude();
			double lon = source.get((int) index).getLongitude();
			float alt = source.get((int) index).getAltitude();
			result = new Coordinate(lat, lon, alt);
		}
		else {
			final TrackPoint preReading = source.get((int) index);
			final TrackPoint postReading = source.get((int) index + 1);
			final double deltaLat = postReading.getLatitude() - preReading.getLatitude();
			final double deltaLon = postReading.getLongitude() - preReading.getLongitude();
			final float deltaAlt = postReading.getAltitude() - preReading.getAltitude();
			final double lat = preReading.getLatitude() + deltaLat * remainder;
			final double lon = preReading.getLongitude() + deltaLon * remainder;
			final float alt = preReading.getAltitude() + (float) (deltaAlt * remainder);
			result = new Coordinate(lat, lon, alt);
		}
		return result;
	}



	/**
	 * Retrieves the interpolated value at the given index
	 * from the values set.
	 *
	 * @param index		the index
	 * @param source	the source DynamicArray
	 * @return the interpolated value
	 */
	public static double valueAt(double index, DynamicArray<TrackPoint> source) {
		final double remainder = index - (long) index;
		final TrackPoint preTrackPoint = index < 0 || index > source.size() - 1 ? null : source.get((int) index);

		// -1 marks an index outside the track.
		double result = -1;

		if (index < 0 || index > source.size() - 1) {
			// Point is outside of the track bounds
		}
		else if (index >= source.size() - 1) {
			// At the last trackPoint
			result = preTrackPoint.distance;
		}
		else {
			final TrackPoint postDistance = source.get((int) index + 1);
			final double dDis = postDistance.distance - preTrackPoint.distance;
			// Example: index 2.5 between distances 100 and 140 gives 120.
			result = preTrackPoint.distance + dDis * remainder;
		}
		return result;
	}



	/**
	 * Calculates the index on the track line that corresponds to a specified distance
	 * from a given starting index.
	 *
	 * @param index			the starting reference index
	 * @param source		the list of {@link TrackPoint} objects
	 * @param distance		the distance in pixels from the starting index
	 * @return the calculated index corresponding to the given distance in pixels
	 */
	public static double indexAtDistance(double index, DynamicArray<TrackPoint> source, int distance) {
		final Point p1 = new Point();
		final Point p2 = interpolateIndex(index, source, null);

		double sum = 0, dist = 0;
		int i, k;

		// Walks the screen polyline forward from the interpolated start, so the first step covers
		// only part of a segment.
		for (i = (int) index + 1, k = source.size(); i < k && sum < distance; ++i) {
			final TrackPoint TrackPoint = source.get(i);
			// A command point stops the walk at the whole index just before it.
			if (TrackPoint.isCommand()) {
				return i - 1;
			}
			p1.x = TrackPoint.screenX;
			p1.y = TrackPoint.screenY;
			dist = Math.sqrt(p2.distanceSquared(p1));
			sum += dist;
			p2.x = p1.x;
			p2.y = p1.y;
		}

		// The track ended before reaching the distance.
		if (sum < distance) {
			// Return max index
			return k - 1;
		}
		// Nothing was walked, so the start index is the answer.
		if (dist == 0) {
			return index;
		}
		// Backs up by the overshoot within the last segment. sum 130, distance 100 and a final
		// segment of 40 give 30 / 40 = 0.75 before the point that crossed the distance.
		return i - 1 - (sum - distance) / dist;
	}



	/**
	 * Computes the angle (in degrees) between two consecutive
	 * trackPoints located at the given index.
	 *
	 * @param index		the index
	 * @param source	the source array
	 * @param size		the array size
	 * @return the bearing in degrees indicating the direction of the segment
	 */
	public static int segmentAngle(double index, Object[] source, int size) {
		int preIndex = (int) index;

		// At the last point the final segment is used, so preIndex + 1 stays in range; size must
		// be at least 2.
		if (preIndex == size - 1)
			--preIndex;

		TrackPoint before = (TrackPoint) source[preIndex];
		TrackPoint after = (TrackPoint) source[preIndex + 1];
		return GeoUtils.bearing(before.screenX, before.screenY, after.screenX, after.screenY);
	}



	/**
	 * Computes a scale factor from the first and the middle point of the track
	 * by comparing two of their distances.
	 *
	 * @param src	the list of GPS data points
	 * @return the ratio of the two distances, or 1 if it cannot be computed
	 */
	private static double computeScale(DynamicArray<TrackPoint> src) {
		if (src.size() == 0)
			return 1d;
		final Coordinate reference = src.get(0);
		final Coordinate point = src.get(src.size() / 2); // Middle point of the track
		final double trackPointDistance = reference.distanceWithAltitude(point);
		// Also covers a single point, where size / 2 is 0 and the middle is the first point; this
		// avoids a division by zero.
		if (trackPointDistance == 0d)
			return 1d;
		final double realDistance = Math.sqrt(reference.squaredDistance(point));
		// Ratio of the squaredDistance-based length to distanceWithAltitude; it multiplies the
		// tolerance offsets.
		return realDistance / trackPointDistance;
	}
}
