/*
 * Single-method sink for one untyped argument, invoked by CallbackRunnable.
 */
package fendelor.store;

public interface Callback {
  public void accept(Object arguemnt);
}
