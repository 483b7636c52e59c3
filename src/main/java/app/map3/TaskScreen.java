/*
 * Provides a form base for a long task whose progress is shown as rows, each made of a choice
 * label, optional coloured texts and a gauge. The start or load command runs this object as a
 * Runnable on TaskExecutor and sets a ticker that marks the task as busy. run calls the subclass's
 * execute off the UI thread, then posts back to the UI thread to clear the ticker, restore the
 * backlight and, unless cancelled, hide the screen and call onFinished before any error is shown.
 * Subclasses must call allocateRows before addRow.
 */
package app.map3;

import javax.microedition.ui.Form;
import javax.microedition.ui.Gauge;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.android.AndroidPlatform;
import onyx.memory.MemoryStatus;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CommandState;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.TaskExecutor;
import fendelor.store.MapStorage;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public abstract class TaskScreen extends Form implements Runnable, ItemStateListener, CommandListener {
    protected static final Command okCommand = new Command(
            StringTable.startLabel, 4, 3);
    protected static final Command loadCommand = new Command(
            StringTable.loadLabel, 1, 3);
    protected static final Command backCommand = new Command(
            StringTable.backLabel, 2, 2);

    private boolean cancelled;

    protected ChoiceGroup[] labels;

    protected Gauge[] gauges;

    protected Item[] spacers;

    protected StringItem[] topTexts;

    protected StringItem[] bottomTexts;

    protected boolean running;

    protected int rowCount;

    protected Displayable returnScreen;

    protected int done;

    protected int total;

    protected int size;

    protected boolean cancelable = false;

    /**
     * Holds the free space in the app directory divided by 1_000_000, and stays 0 when the lookup
     * throws.
     */
    protected long startTime;

    protected TaskScreen(String title, boolean okAction) {
        super(title);
        setTicker(null);
        setCancelable(false);
        addCommand(okAction ? okCommand : loadCommand);
        addCommand(backCommand);
        setCommandListener((CommandListener) this);
        setItemStateListener((ItemStateListener) this);
        // Only the load variant is marked cancelable.
        cancelable = !okAction;
        try {
            startTime = MemoryStatus.getFreeSpace(MapStorage.getInstance()
                    .getAppDir()) / 1000000L;
        } catch (Exception e) {

        }
    }

    protected boolean isCancelled() {
        return cancelled;
    }

    /**
     * Must run before addRow; a row id outside 0..count-1 makes addRow throw
     * ArrayIndexOutOfBoundsException.
     */
    protected void allocateRows(int count) {
        rowCount = count;
        labels = new ChoiceGroup[rowCount];
        gauges = new Gauge[rowCount];
        spacers = new Item[rowCount];
        topTexts = new StringItem[rowCount];
        bottomTexts = new StringItem[rowCount];
    }

    protected void addRow(int id, String name, String detail, int level,
            boolean progress, boolean enabled, String topText, String bottomText) {
        gauges[id] = new Gauge(null, false, 100, 0);
        labels[id] = new ChoiceGroup("", 2);
        labels[id].appendWithSubText(name, detail, null);
        gauges[id].c(level);
        append(labels[id]);
        // The top and bottom texts are appended only when given, so that row's entries in topTexts
        // and bottomTexts otherwise stay null.
        if (topText != null) {
            topTexts[id] = new StringItem(null, topText);
            topTexts[id].setTextColor(0xffff8000);
            append(topTexts[id]);
        }
        if (bottomText != null) {
            bottomTexts[id] = new StringItem(null, bottomText);
            bottomTexts[id].setTextColor(0xff0000ff);
            append(bottomTexts[id]);
        }
        append(gauges[id]);
        labels[id].setSelectedIndex(0, progress);
        labels[id].setEnabled(enabled);
        // index tags the label with its row id, so the listener can tell rows apart.
        labels[id].index = id;
        labels[id].setItemStateListener((ItemStateListener) this);
    }

    public String formatSize(int size) {
        // The size is taken in MB; values above 1000 show GB with one decimal taken from the
        // hundreds digit and a comma separator, so 2345 gives "2,3 GB" while 1000 gives "1000 MB".
        if (size > 1000)
            return (size / 1_000)
                    + ","
                    + (size % 1_000 / 100) + " GB";
        else return (size) + " MB";
    }

    @Override
    public void hide() {
        DisplayManager.getHost().show(returnScreen);
    }

    public boolean buildSummary(String[] strings) {
        // Writes the text into strings[0] and returns whether any items are missing; done 3 of
        // total 5 appends 2 with the missing label.
        int needed = total - done;

        String result = done + " " + StringTable.summaryOf
                + size + " " + StringTable.summaryUnit;
        strings[0] = needed > 0 ? result + needed + " "
                + StringTable.summaryMissing : result;
        return needed > 0;
    }

    @Override
    public void run() {
        Exception error = null;
        try {
            running = true;
            execute();
        } catch (Exception e) {
            error = e;
        } finally {
            running = false;
            final TaskScreen self = this;
            final Exception error2 = error;
            // UI work is posted with runOnUiThread because run executes on the executor thread.
            // onFinished receives true only when execute threw nothing, and an error is shown even
            // after a cancel, which has already hidden the screen.
            DisplayManager.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    self.setTicker(null);
                    if (AndroidPlatform.instance.supportsBacklight()) {
                        DisplayManager.instance.restoreBacklight();
                    }
                    if (!cancelled) {
                        hide();
                        onFinished(!cancelled && error2 == null);
                    }
                    showError(error2);
                }
            });
        }
    }

    protected void showError(Exception error) {
        if (error != null) {
            Dialogs.showInfo(StringTable.errorTitle,
                    error.getMessage());
        }
    }

    public void cancel() {
        cancelled = true;
        hide();
    }

    public abstract void onFinished(boolean success);

    /**
     * okCommand is static, so disabling it affects every TaskScreen; the ticker set here doubles
     * as the busy marker checked in commandAction.
     */
    protected void startTask() {
        if (canStart()) {
            okCommand.setDisabled(true);
            TaskExecutor.execute(this, ExecutorId.REDRAW);
            setTicker(new Ticker(StringTable.startLabel
                    + "..."));
            if (AndroidPlatform.instance.supportsBacklight()) {
                DisplayManager.instance.turnBacklightOn();
            }
        }
    }

    @Override
    public void commandAction(Command source, Displayable parent) {
        // Every command clears cancelled, so an earlier back does not suppress the result of a new
        // run.
        cancelled = false;
        // A null ticker means no task is running, because run clears it when it ends.
        if (source == okCommand && getTicker() == null) {
            startTask();
        } else if (source == loadCommand && getTicker() == null) {
            if (source instanceof CommandState) source
                    .setDisabled(true);
            TaskExecutor.execute(this, ExecutorId.REDRAW);
            setTicker(new Ticker(StringTable.refreshLabel
                    + "..."));
        } else if (source == backCommand) {
            cancel();
        } else {
            hide();
        }
    }

    @Override
    public void itemStateChanged(Item item) {

    }

    /**
     * Returns true by default; subclasses override it to block startTask.
     */
    public boolean canStart() {
        return true;
    }

    public abstract void execute();
}
