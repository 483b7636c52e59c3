package shared.onyx.navigation.command;

import shared.onyx.geo.Coordinate;
import shared.onyx.navigation.OverspeedResult;
import shared.onyx.poi.Poi;
import shared.onyx.track.Sequence;
import shared.onyx.track.TrackOverlayItem;
import shared.onyx.trend.Extrema;
import shared.onyx.trend.TrendUtils;

/**
 * Follows a measured value towards a poi or along a track over time.
 * Once the value has dropped by more than the minimum delta often enough, an overspeed result is reported.
 */
public class OverspeedDetector {

    /**
     * -1 marks that no sample has been taken yet.
     */
    private double lastSpeed = -1;
    private long lastTime = -1;
    private int minSpeedDelta;
    private int maxCount;
    private int count;
    private Extrema referencePoint;
    private LimitScaler scaler;
    private double speed;

    /**
     * Create a new overspeed detector.
     * @param minSpeedDelta the minimum delta between two values to be counted
     * @param maxCount the count to reach before reporting overspeed
     * @param scaler the scaler for the limit to apply, may be null
     */
    public OverspeedDetector(int minSpeedDelta, int maxCount, LimitScaler scaler) {
        this.minSpeedDelta = minSpeedDelta;
        this.maxCount = maxCount;
        this.scaler = scaler;
    }

    /**
     * Create a new overspeed detector with minSpeedDelta 10 and maxCount 3.
     * @param scaler the scaler for the limit to apply, may be null
     */
    public OverspeedDetector(LimitScaler scaler) {
        this(10, 3, scaler);
    }

    /**
     * Update the detector with the given position.
     * @param time the current system time in milliseconds
     * @param position the current position of the user
     * @param destination the track or point the user is heading to
     * @return the result of the detection, or null if a track gives no usable value
     */
    public OverspeedResult check(long time, Coordinate position, Poi destination) {
        // A waypoint of a route too short for a profile (a target's 1-point route) is followed
        // as a point.
        if (destination instanceof TrackOverlayItem && hasRoute((TrackOverlayItem) destination)) {
            TrackOverlayItem route = (TrackOverlayItem) destination;
            Extrema real = route.getProvider().getStatistics().findNearest(position, Sequence.first);
            // A value counts only when the nearest profile point lies before the reference
            // point's index.
            if ((real != null) && (real.getActive().getIndex() < referencePoint.getActive().getIndex())) {
                double drop = Math.abs(real.getActive().getOffset() - referencePoint.getActive().getOffset());
                return update(time, drop, real.isSignificant());
            }
            // Returns null when there is no nearest point, or the position is not before the
            // reference.
            return null;
        } else {
            /* Follow point. */
            return update(time, destination.getAnchor().getPosition().distanceWithAltitude(position), false);
        }
    }

    private boolean hasRoute(TrackOverlayItem label) {
        // Positions are compared by reference, so a different Coordinate object forces a
        // recalculation.
        if (referencePoint == null || referencePoint.getPosition() != label.getAnchor().getPosition()) {
            referencePoint = TrendUtils.calculate(label.getAnchor().getPosition(),
                    label.getProvider().getPointsAt(label.getAnchor().getPosition()));
        }
        return referencePoint != null;
    }

    /**
     * Update the detector. Only a change larger than the minimum delta counts; a drop counts up, a rise counts down.
     * @param time the current time in milliseconds
     * @param speed the current measured value
     * @param suppress true to suppress overspeed
     * @return the overspeed detector result object
     */
    private OverspeedResult update(long time, double speed, boolean suppress) {
        // This stays true when the change is too small, so a full count keeps reporting.
        boolean updated = true;
        if (lastSpeed >= 0) {
            double delta = lastSpeed - speed;
            double difference = delta < 0 ? delta * -1 : delta;
            if (difference > minSpeedDelta) {
                if (delta > 0) {
                    if (count < maxCount) {
                        count++;
                    }
                    // This is the change per second. For example, a drop of 20 over 2000 ms gives
                    // 10.
                    this.speed = (1000 * difference) / (time - lastTime);
                } else {
                    if (count > 0) {
                        count--;
                    }
                    updated = false;
                }
                // The baseline moves only on counted changes, so small steps add up against it.
                lastSpeed = speed;
                lastTime = time;
            }
        } else {
            lastSpeed = speed;
            lastTime = time;
        }
        // Detection needs a full count, no rise in this update and no suppression.
        boolean detected = updated && (count >= maxCount) && !suppress;
        boolean overspeed = detected;
        if (overspeed && (scaler != null)) {
            // Overspeed stays set only while the measured value is below the scaled rate.
            if (!(speed < scaler.scale(this.speed))) {
                overspeed = false;
            }
        }
        return new OverspeedResult(overspeed, speed, this.speed, detected);
    }
}
