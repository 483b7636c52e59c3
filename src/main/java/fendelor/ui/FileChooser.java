package fendelor.ui;

import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.file.FileTask;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import fendelor.apps.common.Dispatcher;
import fendelor.apps.common.Key;
import fendelor.store.IconLoader;

/**
 * Lets the user pick a file below a folder. The list shows the extra entries first, then ".." when
 * the folder has a parent, the sub folders and the files whose name ends with one of the
 * extensions (in any case). Choosing a folder lists it; choosing a file or an extra entry calls
 * onFileSelected with its full path (an extra entry with its own text). Back calls onCancel. The
 * additional commands are offered on every file and reach onFileCommand with the file's path.
 * Registered for the exit event, the chooser is left as with Back.
 */
public abstract class FileChooser implements CommandListener, Dispatcher {
    private String title;
    private String folder;
    private int flags;
    private String[] extensions;
    private TextLookup lookup;
    private Command[] commands;
    private String[] extraEntries;
    private FileDialog list;
    private Displayable previousScreen;

    public FileChooser(String title, String path, int flags, String[] extensions, TextLookup lookup, Command[] commands) {
        this.title = title;
        this.folder = path;
        this.flags = flags;
        this.extensions = extensions;
        this.lookup = lookup;
        this.commands = commands;
    }

    public FileChooser(String title, String path, int flags, String[] extensions) {
        this(title, path, flags, extensions, null, null);
    }

    /**
     * Texts listed before the folder's entries; choosing one passes the text itself.
     */
    public void setExtraEntries(String[] entries) {
        this.extraEntries = entries;
    }

    /**
     * Lists the current folder. The screen shown before the first call is where returnToCaller
     * goes back to.
     */
    public void show() {
        if (this.list == null) {
            this.previousScreen = DisplayManager.getHost().getCurrentScreen();
        } else {
            this.list.dismiss();
        }
        this.list = new FileDialog(this.title, this.flags);
        this.list.addCommand(DisplayManager.backCommand);
        this.list.setCommandListener((CommandListener) this);

        if (this.extraEntries != null) {
            for (int i = 0; i < this.extraEntries.length; i++) {
                this.list.showDialog(this.extraEntries[i], null, this.extraEntries[i], true, null, null);
            }
        }

        // ".." is offered below the root only: "file:///sd/tracks/" goes up to "file:///sd", and
        // "file:///sd" has no parent here.
        String current = this.folder.endsWith("/") ? this.folder.substring(0, this.folder.length() - 1) : this.folder;
        String parent = FileTask.getParentPath(current);
        if (parent.length() > 0 && !parent.endsWith("/") && !parent.endsWith(":")) {
            this.list.showDialog("..", IconLoader.loadIcon("up.svg"), new Folder(parent), true, null, null);
        }

        DynamicArray<String> folders = new DynamicArray<String>();
        DynamicArray<String> files = new DynamicArray<String>();
        try {
            FileConnection con = (FileConnection) Connector.open(this.folder);
            try {
                for (Enumeration<String> en = con.list(); en.hasMoreElements(); ) {
                    String name = en.nextElement();
                    if (FileTask.isDirectory(FileTask.joinPath(this.folder, name))) {
                        folders.add(name);
                    } else if (this.accepts(name)) {
                        files.add(name);
                    }
                }
            } finally {
                con.close();
            }
        } catch (Exception e) {
            Logger.logErrorWithCause("FileChooser " + this.folder, e);
        }
        folders.sortIgnoreCase();
        files.sortIgnoreCase();
        for (String name : folders) {
            this.list.showDialog(name, IconLoader.loadIcon("directory.svg"),
                    new Folder(FileTask.joinPath(this.folder, name)), true, null, null);
        }
        for (String name : files) {
            this.list.showDialog(name, null, FileTask.joinPath(this.folder, name), true, this.lookup, this.commands);
        }

        DisplayManager.getHost().navigateTo(this.list);
        // a list shown as a widget (flag 0x10) goes into the widget area
        if (this.list.getWidget() != null) {
            this.list.getWidget().showInWidgetMode();
        }
    }

    private boolean accepts(String name) {
        if (this.extensions == null) {
            return true;
        }
        String lower = name.toLowerCase();
        for (int i = 0; i < this.extensions.length; i++) {
            if (this.extensions[i] != null && lower.endsWith(this.extensions[i].toLowerCase())) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void commandAction(Command command, Displayable source) {
        if (command == DisplayManager.backCommand) {
            this.list.dismiss();
            this.onCancel();
            return;
        }
        Object data = this.list != null ? this.list.getDialog(this.list.getSelectedIndex()) : null;
        if (data == null) {
            return;
        }
        if (command == ListScreen.SELECT_COMMAND) {
            if (data instanceof Folder) {
                this.folder = ((Folder) data).path;
                this.show();
            } else {
                this.list.dismiss();
                this.onFileSelected((String) data);
            }
        } else if (!(data instanceof Folder)) {
            this.onFileCommand(command, (String) data);
        }
    }

    public abstract void onFileSelected(String path);

    @Override
    public void onEvent(Key event, Object data) {
        if (event == Dispatcher.EVENT_EXIT) {
            this.onCancel();
        }
    }

    /**
     * Back was chosen; goes back to the screen shown before.
     */
    public void onCancel() {
        this.returnToCaller();
    }

    public void returnToCaller() {
        if (this.previousScreen != null) {
            DisplayManager.getHost().navigateTo(this.previousScreen);
        }
    }

    /**
     * One of the additional commands was chosen on a file.
     */
    public void onFileCommand(Command command, String file) {
        this.onCommand(command, file);
    }

    public void onCommand(Command command, String file) {
    }

    private static class Folder {
        final String path;

        Folder(String path) {
            this.path = path;
        }
    }
}
