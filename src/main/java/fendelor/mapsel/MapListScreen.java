/*
 * Lists incomplete map downloads delivered by a Requester, one row per item with the name, a load
 * button if the item has a record, and a delete button. The constructor requests the data, and
 * each deliver replaces all rows. Deleting runs in a background task and redelivers the kept list.
 * Loading sets a cache-entry callback that requests the list again, then opens the record's link.
 */
package fendelor.mapsel;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.async.Callback;
import shared.onyx.async.Requester;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.web.IncompleteDownload;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AppHost;
import fendelor.ui.DisplayManager;

public class MapListScreen extends FormWidget implements Callback<IncompleteDownload> {
    private DynamicArray<IncompleteDownload> items;
    private Requester<IncompleteDownload> source;
    private AppHost app;

    public MapListScreen(AppHost app, Requester<IncompleteDownload> source) {
        super(StringTable.mapListTitle, Visualisation.none);
        setTicker(null);
        this.source = source;
        this.app=app;
        addCommand(DisplayManager.backCommand);
        setCommandListener(new CommandListener() {
            @Override
            public void commandAction(Command sender, Displayable host) {
                dismiss();
            }
        });
        source.request(this);
    }

    @Override
    public void deliver(DynamicArray<IncompleteDownload> data) {
        // The delivered array is kept so removeItem can delete from it and deliver it again. An
        // empty list gets the placeholder text, and the loop then adds nothing.
        items = data;
        deleteAll();
        if (data.size() == 0)
            append(StringTable.emptyMapList);
        for (IncompleteDownload item : data)
            append(createRow(item));
    }


    private Item createRow(final IncompleteDownload release) {
        StringItem primaryItem = new StringItem("", release.getName());
        ActivatableItem deleteButton = new ActivatableItem("X") {
            @Override
            protected void onActivate() {
                removeItem(release);
            }
        };
        deleteButton.setBackgroundColor(-63488);
        ActivatableItem loadButton = new ActivatableItem(">>") {
            @Override
            protected void onActivate() {
                if (release.getRecord() != null) load(release.getRecord().getLink());
            }
        };
        // Without a record the load cell is passed as null, so only the name and delete cells
        // carry items.
        return new ButtonRow(new RowCell[]{
                new RowCell(primaryItem, 99),
                release.getRecord() == null ? null : new RowCell(loadButton, 1),
                new RowCell(deleteButton, 1)
        });
    }

    private void removeItem(final IncompleteDownload release) {
        // The ticker also marks a running deletion: while it is set, further delete presses are
        // ignored, so only one deletion runs at a time.
        if (getTicker() != null) return;
        setTicker(new Ticker(StringTable.deleting + "..."));
        TaskExecutor.execute2(new Task() {
            @Override
            public void execute() throws InterruptedException {
                Thread.sleep(2000);
                // The item leaves the kept array only after its files were deleted; if deleteFiles
                // throws, it stays listed.
                release.deleteFiles();
                items.remove(release);
            }

            @Override
            public void finish() {
                // finish clears the ticker and redraws from items whether or not the deletion
                // failed.
                setTicker(null);
                if (failure != null) Logger.reportError(StringTable.deleting + " " + release.getName(), failure);
                deliver(items);
            }
        });
    }


    public void load(ParsedUrl url) {
        final MapListScreen self = this;
        // The callback re-requests the list into this screen, so deliver rebuilds the rows when
        // the cache entry runs it.
        url.setCacheEntry(new shared.onyx.util.Callback() {
            @Override
            public void run() {
                source.request(self);
            }
        });
        app.openUrl(url);
    }
}
