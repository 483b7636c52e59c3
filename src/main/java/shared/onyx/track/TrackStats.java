/*
 * Keeps running climb, descent and distance totals for one track. From the track's points it
 * derives moving time, average and peak speed, heart rate, and the distance and time at a
 * coordinate. Updates come in two stages: updateAltitude records pending deltas and distance for a
 * candidate coordinate, then updateSegment and addDistance commit them. The getTotal methods
 * report committed plus pending values. Moving seconds and peak speed are cached once computed,
 * and coordinate lookups cache their result in the track's pivotPoint and focusPoint.
 */
package shared.onyx.track;

import shared.onyx.filter2.ScaledFilter;
import shared.onyx.geo.Coordinate;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.MathUtil;

public class TrackStats {
    private Track track;
    private TrackPoint lastPoint;
    /**
     * Altitude of the last committed point; 0 is treated as not yet known.
     */
    public float baseAltitude;
    public float ascent;
    public float descent;
    public float ascentDelta;
    public float descentDelta;
    public float pendingDistance;
    public float distance;
    private long startTime;
    /**
     * Running ascent and descent segment times in milliseconds, not yet folded into ascentTime or
     * descentTime.
     */
    private long ascentSegmentTime;
    private long descentSegmentTime;
    public long ascentTime;
    public long descentTime;
    /**
     * Stays -1 until getMovingSeconds first computes a value.
     */
    private int cachedMovingSeconds = -1;
    private float cachedMaxSpeed;
    private TrackPoint ascentStart = null;
    private TrackPoint descentStart = null;

    public TrackStats(Track track) {
        this.track = track;
        startTime = this.track.getStartTime() / 1000; // in seconds
    }

    public long getMovingSeconds() {
        long duration = 0;
        // With segments, navPoints is read as start and end pairs, and pairs without increasing
        // positive times are skipped; startTime ends at the last counted end. Without segments,
        // the span from the first to the last point is used, clamped at 0.
        if (cachedMovingSeconds < 0) {
            if (track.getPointCount() > 1) {
                if (track.state.segmentCount >= 1) {
                    int dpointCount = track.state.navPoints.size();
                    Object[] pts = track.state.navPoints.getBackingArray();
                    for (int i = 0; i + 1 < dpointCount; i += 2) {
                        TrackPoint point1 = (TrackPoint) pts[i];
                        TrackPoint point2 = (TrackPoint) pts[i + 1];
                        if (point2.time > point1.time && point2.time > 0 && point1.time > 0) {
                            duration += point2.time - point1.time;
                            startTime = point2.time;
                        }
                    }
                } else {
                    TrackPoint start = track.getPoint(track.getPointCount() - 1);
                    TrackPoint end = track.getPoint(0);
                    duration = start.time - end.time;
                    if (duration < 0) {
                        duration = 0;
                    }
                    startTime = start.time;
                }
            }
            cachedMovingSeconds = (int) duration;
        }
        // Example: cached 600, startTime 1000, getPausedAt giving 1300 seconds and getDuration 100
        // give 600 + 300 - 100 = 800.
        if (track.isFinished()) {
            long timeNow = track.getPausedAt() / 1000; // in seconds
            if (timeNow <= 0) {
                timeNow = System.currentTimeMillis() / 1000;
            }
            timeNow -= startTime;
            return cachedMovingSeconds + timeNow - track.getDuration();
        } else {
            return cachedMovingSeconds;
        }
    }

    public float getAscent() {
        return ascent;
    }

    public float getDistance() {
        return distance;
    }


    public float getSpeed(boolean max) {
        if (max) {
            return getMaxSpeed();
        }
        // With distance in meters, 36 combines 3.6 (m/s to km/h) with 10 (tenths); for example
        // 1000 m in 360 s gives 100.
        return getMovingSeconds() > 0 ? (36 * (getDistance() / (float) getMovingSeconds())) : 0;
    }

    public float getHeartRate(boolean max) {
        float rate = 0;
        if (max) {
            for (TrackPoint p : track.state.points) {
                rate = Math.max(p.heartRate, rate);
            }
        } else {
            int n = 0;
            // The average ignores points without a heart rate, so it is 0 only when no point has
            // one.
            for (TrackPoint p : track.state.points) {
                if (p.heartRate > 0) {
                    rate += p.heartRate;
                    n++;
                }
            }
            if (n > 0) {
                rate /= n;
            }
        }
        return rate;
    }

    // passes every timestamped point to the collector
    public int collectTimes(TrackSource collector) {
        for (int i = 0; i < track.getPointCount(); i++) {
            TrackPoint point = track.getPoint(i);
            if (point != null) {
                long time = point.getTimeMillis();
                if (time != 0) {
                    collector.addPoint(time, track.getPoint(i));
                }
            }
        }
        return collector.count();
    }

    public int getDistanceAt(Coordinate point) {
        TrackPoint pv = findPointAt(point);
        if (pv == null) {
            return 0;
        }
        return pv.distance;
    }

    // returns int[] {distance, time}
    public int[] getDistanceAndTimeAt(Coordinate point) {
        TrackPoint pv = findPointAt(point);
        if (pv == null) {
            return null;
        }
        TrackPoint first = track.getVisiblePoints().get(0);
        if (first == null) {
            return null;
        }
        // The time is in seconds since the first visible point.
        return new int[]{pv.distance, (int) ((pv.getTimeMillis() - first.getTimeMillis()) / 1000)};
    }

    public static float[] getSpeeds(DynamicArray<TrackPoint> pts) {
        float[] speeds = new float[pts.size()];
        // Entry 0 stays 0 because computeSpeeds starts at point 1.
        computeSpeeds(pts, speeds, new int[1]);
        return speeds;
    }

    public static float[] getHeartRates(DynamicArray<TrackPoint> dataSource) {
        float[] heartRates = new float[dataSource.size()];
        if (dataSource != null) {
            int ip = 0;
            for (TrackPoint pt : dataSource) {
                heartRates[ip++] = pt.heartRate;
            }
        }
        return heartRates;
    }

    // in tenths of km/h
    public float getMaxSpeed() {
        // Only a nonzero result is cached, so a track with no measurable speed is recomputed on
        // every call. The stored value is truncated to tenths; for example 12.37 km/h becomes 123.
        if (cachedMaxSpeed != 0) {
            return cachedMaxSpeed;
        }
        int[] maxSpeed = new int[1];
        computeSpeeds(track.state.points, null, maxSpeed);
        cachedMaxSpeed = maxSpeed[0];
        return cachedMaxSpeed;
    }

    public float getTotalAscent() {
        return ascentDelta + ascent;
    }

    public float getTotalDescent() {
        return descentDelta + descent;
    }

    public float getTotalDistance() {
        return distance + pendingDistance;
    }

    public long getDescentTime() {
        return (descentTime + descentSegmentTime) / 1000;
    }

    public long getAscentTime() {
        return (ascentTime + ascentSegmentTime) / 1000;
    }

    public void updateAltitude(Coordinate c) {
        // Compares the candidate with the last stored point without committing anything, and only
        // one of the two deltas ends up nonzero. For example base 400 and altitude 395 give
        // descentDelta 5. Nothing changes when the track has no points, and an unknown base gives
        // no delta.
        Coordinate c1 = track.state.points.last();
        if (c1 != null) {
            float d;
            if (baseAltitude != 0) {
                d = c.getAltitude() - baseAltitude;
            } else {
                d = 0;
            }
            float p = (float) c.greatCircleMeters(c1);
            if (d > 0) {
                ascentDelta = d;
                descentDelta = 0;
            } else {
                descentDelta = d * (-1);
                ascentDelta = 0;
            }
            pendingDistance = p;
        }
    }

    public void addDistance(float l) {
        // Committing a distance drops the pending distance set by updateAltitude.
        pendingDistance = 0;
        distance += l;
    }

    public void setBaseAltitude(float alt) {
        // Only the first nonzero altitude sticks; later calls change nothing until updateSegment
        // moves the base.
        if (baseAltitude == 0) {
            baseAltitude = alt;
        }
    }

    public void updateSegment(float alt, TrackPoint point) {
        ascentDelta = 0;
        descentDelta = 0;
        // Example: base 100 and alt 104 add 4 to ascent and make 104 the new base. A delta of 0
        // takes the descent branch and adds nothing.
        float delta = alt - baseAltitude;
        baseAltitude = alt;
        if (delta > 0) {
            ascent += delta;
            // A climb starts at the last stored point unless that point is a new-segment command,
            // and starting it ends any descent run.
            if (ascentStart == null) {
                ascentStart = track.state.points.last();
                if (ascentStart.isNewSegment()) {
                    ascentStart = null;
                }
                descentStart = null;
            }
            // point may be null
            if (ascentStart != null && point != null) {
                // While lastPoint is the current start, the segment time is remeasured up to this
                // point. On a new start, the previous segment time is first folded into the total,
                // so timing begins on the next call.
                if (lastPoint == ascentStart) {
                    ascentSegmentTime = point.getTimeMillis() - ascentStart.getTimeMillis();
                } else {
                    ascentTime += ascentSegmentTime;
                    ascentSegmentTime = 0;
                    lastPoint = ascentStart;
                }
            }
        } else {
            descent += delta * (-1);
            // Unlike the ascent branch, a descent run only starts when a point is given.
            if (descentStart == null && point != null) {
                descentStart = track.state.points.last();
                if (descentStart.isNewSegment()) {
                    descentStart = null;
                }
                ascentStart = null;
            }
            if (descentStart != null && point != null) {
                if (lastPoint == descentStart) {
                    descentSegmentTime = point.getTimeMillis() - descentStart.getTimeMillis();
                } else {
                    descentTime += descentSegmentTime;
                    descentSegmentTime = 0;
                    lastPoint = descentStart;
                }
            }
        }
    }

    // ascent accumulated up to the given distance
    public static int getDistanceUpTo(DynamicArray dataSource, float upTo) {
        // Adds up the positive rises between consecutive Samples. At the first sample at or past
        // upTo, it adds that step's rise scaled to upTo. Example: distances 0, 100 and 200 with
        // altitudes 100, 110 and 130 and upTo 150 give 10 + 20 × 50 / 100 = 20. If every sample
        // lies before upTo, the whole sum is returned.
        float ascent = 0;
        float sum = 0;
        int n = dataSource.size();
        Object[] dt = dataSource.getBackingArray();
        Sample q1 = null;
        Sample q2 = null;
        if (n > 0) {
            q1 = (Sample) dt[0];
            for (int i = 0; i < n; i++) {
                q2 = (Sample) dt[i];
                float d = q2.altitude - q1.altitude;
                float dd = q2.distance - q1.distance;
                if (q2.distance >= upTo) {
                    if (d > 0) {
                        d = (d / dd) * (upTo - q1.distance);
                    }
                    ascent = d > 0 ? sum + d : sum;
                    break;
                } else if (d > 0) {
                    sum += d;
                }
                if (i == n - 1) {
                    ascent = sum;
                }
                q1 = q2;
            }
            q2 = (Sample) dataSource.get(n - 1);
        }
        return (int) ascent;
    }

    private TrackPoint findPointAt(Coordinate point) {
        TrackPoint pv;
        // Reuses the cached pivot point while the same coordinate is asked for again; otherwise it
        // searches and caches both the point and the coordinate.
        if (track.pivotPoint == null || track.focusPoint == null || track.focusPoint.differsFrom(point)) {
            pv = findPoint(point);
            track.pivotPoint = pv;
            track.focusPoint = point;
        } else {
            pv = track.pivotPoint;
        }
        return pv;
    }

    private TrackPoint findPoint(Coordinate point) {
        // A selected point always wins over any search.
        TrackPoint selection = track.getSelectedPoint();
        if (selection != null) {
            return selection;
        }
        DynamicArray<TrackPoint> points = track.getVisiblePoints();
        int pmark = track.getNearestIndex();
        // When the track has no nearest index, the index found by searching the visible points is
        // stored in state.lastIndex.
        if (pmark == -1 ) {
            pmark = Rewindable.findIndex(point, points);
            track.state.lastIndex = pmark;
        }
        if (pmark == -1 || points == null || points.size() <= pmark) {
            return selection; // null
        }
        return points.get(pmark);
    }

    // estimate how much track samples are required
    // for best speed calculation
    private static int getStableIndex(DynamicArray<TrackPoint> points) {
        // Returns one less than the first index from 2 to 19 whose distance is at least 100 beyond
        // point 1; for example distances 0, 40 and 110 at points 1 to 3 give 2. Otherwise, and for
        // fewer than 3 points, it returns 3.
        final int MIN_STABLE = 100;
        int startForSample = 20;
        int sampleLimit = MathUtil.min(startForSample, points.size());
        if (points.size() >= 3) {
            TrackPoint vFirst = points.get(1);

            for (int i = 2; i < sampleLimit; i++) {
                TrackPoint vCurrent = points.get(i);
                if (vCurrent.distance - vFirst.distance >= MIN_STABLE) {
                    return i - 1;
                }
            }
        }
        return 3;
    }

    private static void computeSpeeds(DynamicArray<TrackPoint> points, float[] speeds, int[] _maxSpeed) {
        // Each point i is compared with point i + range, so each speed covers a window rather than
        // a single step; MIN_STABLE is a limit in seconds for that window.
        int range = getStableIndex(points);
        final int MIN_STABLE = 100 * range;
        Object[] pts = points.getBackingArray();
        int size = points.size();
        ScaledFilter filter = null;
        filter = new ScaledFilter(MathUtil.max(5, range), 3);
        float maxSpeed = 0;
        float speed;
        int lastIndex;
        lastIndex = -1;
        for (int i = 1; i < size; i++) {
            int iSample = i + range;
            // Near the end, or at a new-segment command, the comparison point is latched in
            // lastIndex and reused until i reaches it.
            if (iSample >= size) {
                iSample = size - 1;
                lastIndex = iSample;
            }
            if (lastIndex >= 0) {
                iSample = lastIndex;
            }
            TrackPoint lastPoint = (TrackPoint) pts[i];
            TrackPoint pMark = (TrackPoint) pts[iSample];
            // Reaching the latched point restarts the smoothing filter and unlatches, so smoothed
            // speeds do not carry across that boundary.
            if (lastPoint == pMark) {
                filter = new ScaledFilter(MathUtil.max(5, range), 3);
                lastIndex = -1;
                continue;
            } else if (lastIndex == -1 && pMark.isNewSegment()) {
                lastIndex = iSample;
            }
            long tIntervalSeconds = (pMark.getTimeMillis() - lastPoint.getTimeMillis()) / 1000;
            int k = lastIndex;
            // A window spanning more than MIN_STABLE seconds falls back to the immediate next
            // point.
            if (lastIndex == -1 && tIntervalSeconds > MIN_STABLE) {
                pMark = (TrackPoint) pts[i + 1];
                tIntervalSeconds = (pMark.getTimeMillis() - lastPoint.getTimeMillis()) / 1000;
            }
            float d = pMark.distance - lastPoint.distance;
            // Distance per second times 3.6 gives km/h; intervals under one second give 0 before
            // smoothing.
            float size2 = tIntervalSeconds >= 1 ?
                          (d / tIntervalSeconds) * 3.6f : 0;
            speed = filter.filter(size2, 1);
            if (speed > maxSpeed) {
                maxSpeed = speed;
            }
            if (speeds != null) {
                speeds[i] = speed;
            }
            lastIndex = k;
        }
        // Stored in tenths of km/h, truncated to a whole number.
        _maxSpeed[0] = (int) (maxSpeed * 10);
    }
}
