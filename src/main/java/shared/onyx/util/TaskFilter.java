package shared.onyx.util;

/**
 * A runnable task that says whether it matches a given executor id.
 */
public interface TaskFilter extends Runnable {
  
  public boolean accept(ExecutorId key);

}
