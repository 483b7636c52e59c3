/*
 * Supplies values of type R on demand through the argument-free produce method.
 */
package shared.onyx.util;

public interface Producer<R> {
	public R produce();
}
