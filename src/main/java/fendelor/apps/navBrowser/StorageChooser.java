/*
 * Shows the non-hidden storage roots in a list and reports the user's pick through a callback.
 * Each item carries its FileEntry as userData, plus a help option that shows the root's path while
 * the list stays open. The select command passes the highlighted root, and the OK command passes
 * null. The list is built in the constructor and shown by show.
 */
package fendelor.apps.navBrowser;

import java.util.Iterator;

import javax.microedition.ui.ListWidget;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ValueCallback;
import fendelor.store.FileEntry;
import fendelor.store.IconLoader;
import fendelor.ui.Dialogs;

public class StorageChooser {
    /**
     * Shared by every chooser; the listener compares commands against these instances by identity.
     */
    public static javax.microedition.ui.Command okCommand = new javax.microedition.ui.Command(StringTable.H, 2, 1);
    public static javax.microedition.ui.Command selectCommand = new javax.microedition.ui.Command("Select", 4, 2);
    public static javax.microedition.ui.Command helpCommand = new javax.microedition.ui.Command("?", 5, 3);
    private ValueCallback<FileEntry> callback;
    private ListWidget list = new ListWidget(StringTable.ao, Visualisation.none);

    public StorageChooser(final FileEntry[] storages, String selectedPath, final ValueCallback<FileEntry> onSelected) {
        this.callback = onSelected;
        this.list.addCommand(okCommand);
        this.list.setSelectCommand(selectCommand);
        // Keeps the list open after a command, so only the branches that call dismiss close it.
        this.list.setKeepOpen(true);
        DynamicArray<FileEntry> visible = filterVisible(storages);
        this.list.setCommandListener(new javax.microedition.ui.CommandListener() {
            @Override
            public void commandAction(javax.microedition.ui.Command clicked, Displayable host) {
                if (clicked == StorageChooser.okCommand) {
                    // OK closes the list without a choice, so the callback gets null.
                    StorageChooser.this.list.dismiss();
                    onSelected.accept(null);
                } else if (clicked == StorageChooser.helpCommand) {
                    // The help option only shows the path; the list stays open and the callback is
                    // not called.
                    StorageChooser.this.notifyStorageChosen(StorageChooser.this.getSelectedStorage());
                } else {
                    StorageChooser.this.list.dismiss();
                    onSelected.accept(StorageChooser.this.getSelectedStorage());
                }
            }
        });
        addItems(visible, selectedPath);
    }

    private void notifyStorageChosen(FileEntry storage) {
        Dialogs.showMessage(StringTable.p, storage.path);
    }

    private FileEntry getSelectedStorage() {
        // Relies on createListItem having set userData to the FileEntry.
        return (FileEntry) this.list.getItem(this.list.getSelectedIndex()).userData;
    }

    public void show() {
        this.list.present((PresentCallback) null);
    }

    private ListItem createListItem(FileEntry storage, boolean isSel) {
        String title;
        // Roots larger than 1,000,000,000 bytes show their size in whole GB, using integer
        // division. So 2,500,000,000 bytes shows "(2GB)", and exactly 1,000,000,000 shows no size.
        if (storage.size > 1000000000) {
            title = getStorageLabel(storage) + " (" + (storage.size / 1000000000) + "GB) ";
        } else {
            title = getStorageLabel(storage);
        }
        ListItem item = new ListItem(title, IconLoader.loadIconState("directory.svg", isSel));
        item.userData = storage;
        javax.microedition.ui.Command[] options = new javax.microedition.ui.Command[]{helpCommand};
        item.options = options;
        return item;
    }

    private String getStorageLabel(FileEntry file) {
        String INTERNAL_MEM = StringTable.g;
        // A Windows drive, or a path containing "storage/emulated/0", gets the StringTable.g
        // label; every other root gets StringTable.h.
        if (file.windowsDrive) {
            return INTERNAL_MEM;
        }
        if (file.path.contains("storage/emulated/0")) {
            return INTERNAL_MEM;
        }
        return StringTable.h;
    }

    private void addItems(DynamicArray<FileEntry> array, String selected) {
        Iterator it = array.iterator();
        while (it.hasNext()) {
            FileEntry storage = (FileEntry) it.next();
            // An item is marked when its appPath equals the current map path; a null path marks
            // none. The mark only chooses the icon state.
            boolean isSel = selected != null && selected.equals(storage.appPath);
            this.list.appendItem(createListItem(storage, isSel));
        }
    }

    private static DynamicArray<FileEntry> filterVisible(FileEntry[] storages) {
        DynamicArray<FileEntry> result = new DynamicArray();
        for (FileEntry storage : storages) {
            // Hidden roots are only kept out of the list; the caller's array is not changed.
            if (!storage.hidden) {
                result.add(storage);
            }
        }
        return result;
    }
}
