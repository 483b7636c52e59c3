/*
 * Runnable that, when run, hands the wrapped Runnable to runOnUiThread of the DisplayController
 * instance obtained with a null MIDlet.
 */
package shared.onyx.util;

import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

public class DisplayTask implements Runnable {
  private Runnable task;
  
  public DisplayTask (Runnable newTask) {
    this .task = newTask;
  }
  public void run () {
      DisplayController .getInstance ((MIDlet)null).runOnUiThread(task);
  }

}
