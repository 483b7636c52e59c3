/*
 * Takes Runnable commands and leaves how and when they run to its implementations.
 */
package shared.onyx.exec;

public interface TaskExecutor {

	public abstract void execute(Runnable command);

}
