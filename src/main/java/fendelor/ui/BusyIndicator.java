package fendelor.ui;

import onyx.microedition.lcdui.ProgressDialogView;

/**
 * The app-wide busy dialog of long tasks such as map downloads: shown with a text, updated with a
 * message and a percentage, and hidden again. It can be cancelled by the user; the task asks
 * isCancelled() (DisplayManager.isCancelled) and stops once it is true.
 */
public class BusyIndicator {
    private static BusyIndicator instance;

    private ProgressDialogView dialog;
    private volatile boolean cancelled;

    public static BusyIndicator getInstance() {
        if (instance == null)
            instance = new BusyIndicator();
        return instance;
    }

    /**
     * True after the user cancelled the indicator shown last, until it is shown again.
     */
    public boolean isCancelled() {
        return this.cancelled;
    }

    public void show(final String text) {
        this.cancelled = false;
        DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    return;
                dialog = new ProgressDialogView(text, "", true) {
                    @Override
                    protected void onCancelled() {
                        cancelled = true;
                        dialog = null;
                    }
                };
                dialog.show();
            }
        });
    }

    public void hide() {
        DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null) {
                    dialog.dismiss();
                    dialog = null;
                }
            }
        });
    }

    public void setMessage(final String message) {
        DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.setMessage(message);
            }
        });
    }

    /**
     * value is a percentage, 0 to 100.
     */
    public void setProgress(final int value) {
        DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                if (dialog != null)
                    dialog.setProgress(value, 100);
            }
        });
    }
}
