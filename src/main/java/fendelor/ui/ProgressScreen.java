/*
 * Shows one shared progress form with a text line, a 0–100 gauge and a cancel item, and lets a
 * worker poll whether the user confirmed cancelling. getInstance creates the single instance on
 * first use, and its constructor builds the widgets inside DisplayManager.runOnUi. Every later
 * setter also goes through runOnUi, so its widget calls are queued after that construction step.
 * showMessage resets the flag and presents the form, isConfirmed is then polled, and hide
 * dismisses the form.
 */
package fendelor.ui;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.Visualisation;

public class ProgressScreen {
  private static ProgressScreen instance;

  private javax.microedition.ui.FormWidget form;
  private javax.microedition.ui.StringItem text;
  private javax.microedition.ui.Gauge gauge;
  private String message;
  /**
   * Set by the cancel dialog's listener on the UI thread and read by isConfirmed from the polling
   * thread, hence volatile.
   */
  private volatile boolean confirmed;

  private ProgressScreen() {
    text = null;
    gauge = null;
    form = null;

    DisplayManager.runOnUi(new Runnable() {
      @Override
      public void run() {
        form = new javax.microedition.ui.FormWidget("", Visualisation.none);
        form.setTicker(null);
        text = new javax.microedition.ui.StringItem("", "");
        form.append(text);

        // The gauge's maximum is 100 and it starts at 0, so setProgress expects values from 0 to
        // 100.
        gauge = new javax.microedition.ui.Gauge(null, false, 100, 0);
        form.append(gauge);

        form.append(new ActivatableItem(StringTable.cancel) {
          @Override
          protected void onActivate() {
            Dialogs.showWithButtons(StringTable.cancelDialogTitle, StringTable.cancelDialogMessage, new javax.microedition.ui.CommandListener() {
              @Override
              public void commandAction(javax.microedition.ui.Command entry, javax.microedition.ui.Displayable dialog) {
                // Choosing cmdBack in the cancel dialog sets the flag; any other choice restores
                // the ticker with the message stored by the last showMessage.
                if (entry == Dialogs.cmdBack) {
                  confirmed = true;
                } else {
                  form.setTicker(new javax.microedition.ui.Ticker(message));
                }
              }
            });
          }
        });
      }
    });
  }

  /**
   * Drops the cached instance, so the next getInstance builds a fresh form.
   */
  public static void clearInstance() {
    instance = null;
  }

  public static ProgressScreen getInstance() {
    if (instance == null) {
      instance = new ProgressScreen();
    }
    return (instance);
  }

  public void showMessage(final String message) {
    // Cleared before showing, so a cancel from an earlier run does not carry into this one.
    confirmed = false;
    this.message = message;

    DisplayManager.runOnUi(new Runnable() {
      @Override
      public void run() {
        form.setTitle(message);
        form.setTicker(new javax.microedition.ui.Ticker(message));
        form.present((shared.onyx.microedition.lcdui.presenter.PresentCallback) null);
      }
    });
  }

  public void hide() {
    DisplayManager.runOnUi(new Runnable() {
      @Override
      public void run() {
        form.setTicker(null);
        form.dismiss();
      }
    });
  }

  public boolean isConfirmed() {
    return confirmed;
  }

  public void setText(final String t) {
    DisplayManager.runOnUi(new Runnable() {
      @Override
      public void run() {
        text.setText(t);
      }
    });
  }

  public void setProgress(final int p) {
    DisplayManager.runOnUi(new Runnable() {
      @Override
      public void run() {
        gauge.setValue(p);
      }
    });
  }
}
