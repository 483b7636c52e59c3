/*
 * Empty abstract class that declares no fields or methods of its own.
 */
package fendelor.stats;

public abstract class StatisticBase {
}
