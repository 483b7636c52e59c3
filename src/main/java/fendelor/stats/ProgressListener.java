package fendelor.stats;

import shared.onyx.geo.GpsFix;

/**
 * Listener for StatisticManager gps updates.
 */
public interface ProgressListener {
    /**
     * fix may be null; StatisticManagerImpl then updates no statistic.
     */
    void onProgress(GpsFix fix);
}
