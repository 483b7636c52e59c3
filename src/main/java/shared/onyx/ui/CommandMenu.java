/*
 * Shows commands in a ListWidget and turns a pick into a call to the abstract onSelect. The back
 * command only dismisses the list; any other pick looks up the selected index in a copy of the
 * items, dismisses, then calls onSelect. showMenu adapts this for callers that already have a
 * CommandListener.
 */
package shared.onyx.ui;

import java.util.Collection;

import javax.microedition.ui.Image;
import javax.microedition.ui.ListWidget;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.AppInitializer;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Background;

public abstract class CommandMenu {

    /**
     * Both commands are static and shared by every menu, so the listener recognises back by
     * reference.
     */
    public static Command backCommand =
            new Command(StringTable.H, 2, 1);

    public static Command selectCommand =
            new Command("Select", 4, 1);

    private ListWidget menu;

    public CommandMenu(String title, Collection<Command> items) {

        // Appended in this list's order, so a widget index maps straight back to its Command.
        final DynamicArray<Command> list = new DynamicArray<>(items);

        menu = new ListWidget(title, Visualisation.none);
        for (Command item : list) {
            menu.appendItem(toItem(item));
        }

        menu.addCommand(backCommand);
        menu.setSelectCommand(selectCommand);
        menu.setCommandListener((command, displayable) -> {

            if (command == backCommand) {
                menu.dismiss();
                return;
            }

            int index = menu.getSelectedIndex();
            Command item = list.elementAt(index);
            // The list is dismissed before onSelect runs.
            menu.dismiss();
            onSelect(item);

        });
    }

    public void show() {
        // The null is cast to the PresentCallback that present takes.
        menu.present((PresentCallback) null);
    }

    public static void showMenu(String title, Collection<Command> items, Displayable displayable, CommandListener listener) {
        new CommandMenu(title, items) {
            @Override
            protected void onSelect(Command item) {
                // The caller's displayable is passed through unchanged with the picked command.
                listener.commandAction(item, displayable);
            }
        }.show();
    }

    private ListItem toItem(Command item) {
        return new ListItem(item.getLabel(), iconFor(item));
    }

    private Image defaultIcon() {
        return loadIcon("start.svg");
    }

    private Image loadIcon(String name) {
        // Icons are loaded at the app's bigIcon size with a white background.
        return AppInitializer.getApp().newImage(AppInitializer.getApp().getSizes().bigIcon, Background.WHITE, name);
    }

    /**
     * Uses the command's own image, else the named icon, else the default icon.
     */
    private Image iconFor(Command item) {
        if (item.getValue() != null) {
            return item.getValue();
        } else if (item.getHint() != null) {
            return loadIcon(item.getHint());
        } else {
            return defaultIcon();
        }
    }

    protected abstract void onSelect(Command item);
}
