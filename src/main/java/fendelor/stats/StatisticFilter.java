/*
 * Pair of tests that accept or reject a statistic reading given either as a float or as an int.
 */
package fendelor.stats;

public interface StatisticFilter {
    boolean matchesFloat(float value);

    boolean matchesInt(int value);
}
