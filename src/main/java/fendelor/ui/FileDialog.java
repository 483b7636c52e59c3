/*
 * Builds a list container of dialog entries, each a ListItem whose text is optionally translated,
 * and keeps the caller's data keyed by the index the container returns for that item. showDialog
 * hands the work to DisplayManager.runOnUi instead of adding directly, so getDialog returns null
 * for an entry until that runnable has run.
 */
package fendelor.ui;

import java.util.Hashtable;

import javax.microedition.ui.Image;
import javax.microedition.ui.Command;

import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;

class FileDialog extends ItemContainer {
    private Hashtable dialogs;

    public FileDialog(String title, int type) {
        super(title, type);
        this.dialogs = new Hashtable();
    }

    public void showDialog(final String name, final Image icon, final Object data, final boolean enabled, final TextLookup lookup, final Command[] commands) {
        DisplayManager.runOnUi(new Runnable() {
            @Override
            public void run() {
                FileDialog.this.addDialog(name, icon, data, enabled, lookup, commands);
            }
        });
    }

    private void addDialog(String name, Image icon, Object data, boolean enabled, TextLookup lookup, Command[] commands) {
        Object item;
        if (lookup != null) {
            item = new ListItem(lookup.translate(name), icon, lookup.lookupKey(name), -1, true);
        } else {
            item = new ListItem(name, icon, "", -1, true);
        }

        // Only entries given commands become selectable and carry those commands as options;
        // others keep what the ListItem constructor set.
        if (commands != null) {
            ((ListItem)item).selectable = true;
            ((ListItem)item).options = commands;
        }

        int index = this.addItem2((ListItem)item);
        // Keys are boxed indices from addItem2; a repeated index replaces the data stored earlier.
        this.dialogs.put(new Integer(index), data);
    }

    public Object getDialog(int index) {
        return this.dialogs.get(new Integer(index));
    }

    @Override
    public String toString() {
        return "FileDialog(" + super.toString() + ")";
    }
}
