/*
 * Background half of AsyncLoader.request: calls the loader's fetch on the executor thread and
 * posts the outcome back to the UI thread.
 */
package shared.onyx.async;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;

class FetchTask <T> implements Runnable {

  private AsyncLoader<T> loader;

  private Callback<T> callback;

  FetchTask(Callback<T> callback, AsyncLoader<T> loader) {
    this.callback = callback;
    this.loader = loader;
  }

  @Override
  public void run() {
    try {
      DynamicArray<T> result = loader.fetch();
      // Delivery is posted to the UI thread, so the callback is not touched from the executor
      // thread.
      DisplayController.getInstance((MIDlet) null).runOnUiThread(new DeliverTask<T>(callback, result));
    } catch (Exception x) {
      // A failed fetch is logged with its cause, and deliver is not called.
      Logger.logErrorWithCause("RefreshFailed \"" 
          + x.getMessage() + "\"!", x);
      // the loading ticker goes, as after a delivery
      DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
        @Override
        public void run() {
          callback.setTicker(null);
        }
      });
    }
  }

}
