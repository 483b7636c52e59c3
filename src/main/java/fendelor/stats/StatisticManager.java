/*
 * Contract for a component that holds indexed statistic values, starts, pauses and stops their
 * updating for an owner, feeds them fixes and coordinates, and notifies registered listeners.
 */
package fendelor.stats;

import shared.onyx.util.DynamicArray;
import shared.onyx.geo.Coordinate;
import shared.onyx.geo.GpsFix;

/**
 * Statistic Manager interface.
 */

public interface StatisticManager {
    void refresh();

    void addListener(StatisticListener listener);

    StatisticValue getStatistic(int position);

    boolean isRunning();

    void start(Object owner);

    void pause();

    void stop(Object owner);

    void onGameUpdate(GpsFix fix);

    void onEvent(Coordinate coord);

    DynamicArray<StatisticValue> getStatistics(int display);

}
