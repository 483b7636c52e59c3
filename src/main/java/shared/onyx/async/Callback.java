/*
 * Receiver of an asynchronous load: a ticker while busy, then the result.
 */
package shared.onyx.async;

import javax.microedition.ui.Ticker;

import shared.onyx.util.DynamicArray;

public interface Callback <T> {
  
  void setTicker(Ticker ticker);
  
  void deliver(DynamicArray<T> result);

}
