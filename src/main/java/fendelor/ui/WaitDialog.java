package fendelor.ui;

import javax.microedition.ui.Alert;
import javax.microedition.ui.AlertType;

/**
 * A short message box that closes by itself after some seconds; with a button it also offers
 * Done. close() takes back the box shown last.
 */
public class WaitDialog {
    private Alert box;

    public void show(final int seconds, final boolean withButton, final String message) {
        DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                close();
                Alert alert = new Alert(null, message, null, AlertType.INFO);
                if (withButton) {
                    alert.addCommand(Dialogs.cmdDone);
                }
                alert.setTimeout(seconds * 1000);
                box = alert;
                DisplayManager.getHost().showScreen(alert, DisplayManager.getHost().getCurrentScreen());
            }
        });
    }

    public void close() {
        Alert alert = box;
        box = null;
        if (alert != null) {
            alert.close();
        }
    }
}
