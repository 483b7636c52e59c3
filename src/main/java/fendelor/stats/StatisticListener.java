/*
 * Callback that receives an integer code whenever statistics change.
 */
package fendelor.stats;

public interface StatisticListener {
    void onChanged(int id);
}
