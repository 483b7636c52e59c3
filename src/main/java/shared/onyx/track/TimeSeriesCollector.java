package shared.onyx.track;

/**
 * Receives the timestamped points of a track from TrackStats.collectTimes, one call per point in
 * track order, and reports what it made of them.
 */
public interface TimeSeriesCollector {
    /**
     * @param time the point's time in milliseconds, never 0
     */
    public void add(long time, TrackPoint point);

    public int getResult();
}
