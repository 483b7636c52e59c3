/*
 * A Runnable that also declares an execute method.
 */
package shared.onyx.util;

public interface Task2 extends Runnable {
  public void execute ();
}
