/*
 * Base for loaders that fetch a list off the UI thread. request first posts a loading ticker to
 * the callback on the UI thread, then hands a FetchTask to the task executor; that task calls
 * fetch and routes the outcome back to the same callback.
 */
package shared.onyx.async;

import javax.microedition.ui.Ticker;
import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.lang.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.TaskExecutor;

public abstract class AsyncLoader <T> implements Requester<T> {
  
  private ExecutorId state = ExecutorId.DEFAULT;
  
  public abstract DynamicArray<T> fetch() throws Exception;

  @Override
  public void request(final Callback<T> callback) {
    DisplayController.getInstance((MIDlet) null).runOnUiThread(new Runnable() {
      @Override
      public void run() {
        callback.setTicker(new Ticker(StringTable.e));
      }
    });
    TaskExecutor.execute2(new FetchTask<T>(callback, this));
  }

}
