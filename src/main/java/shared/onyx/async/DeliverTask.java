/*
 * Runs on the UI thread after a successful fetch: hands the result to the callback, then clears
 * its ticker by passing null.
 */
package shared.onyx.async;

import shared.onyx.util.DynamicArray;

class DeliverTask<T> implements Runnable {

  private Callback<T> listener;
  
  private DynamicArray<T> result;

  DeliverTask(Callback<T> listener, final DynamicArray<T> result) {
    this.listener = listener;
    this.result = result;
  }

  @Override
  public void run() {
    listener.deliver(result);
    listener.setTicker(null);
  }

}
