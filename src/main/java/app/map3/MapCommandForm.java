/*
 * Presents a form listing the three open-map commands with two buttons; the assign button passes
 * the selected command to onCommandSelected, and either button dismisses the form. openCommandForm
 * builds an anonymous subclass whose handler reports the command with the descriptor's nickname to
 * the host callback and, if the command's stored entry is of kind FIRST, switches it to SECOND and
 * reloads the app storage.
 */
package app.map3;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import shared.onyx.command.CommandKind;
import shared.onyx.command.CommandLookup;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.KeyedList;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.map.atlas.MapDescriptor2;

public abstract class MapCommandForm extends FormWidget
{
    private KeyedList list;

    public static void openCommandForm(final AppHost host, final MapDescriptor2 descriptor)
    {
        MapCommandForm form = new MapCommandForm()
        {
            @Override
            protected void onCommandSelected(MenuCommand command)
            {
                try
                {
                    // The nickname is reported before the lookup, so it is recorded even when no
                    // entry is found; any exception here is only logged.
                    host.getCallback().onResult(command, descriptor.nickname);
                    MenuEntry cmd = CommandLookup.findCommand(host.getStorage(), command);

                    if (cmd != null)
                    {
                        if (cmd.getCommand() == CommandKind.FIRST)
                        {
                            host.getStorage().setCommand(cmd, CommandKind.SECOND);
                            AppContext.getApp().getStorage().load();
                        }
                    }
                    else
                    {
                        throw new Exception("Command not found for '" + command.getLabel() + "'!");
                    }
                }
                catch (Exception ex)
                {
                    Logger.reportError(ex.getMessage(), ex);
                }
            }
        };

        form.present((PresentCallback) null);
    }

    protected abstract void onCommandSelected(MenuCommand command);

    public MapCommandForm()
    {
        super(StringTable.ig, Visualisation.none);

        final Command btnOpen = new Command(StringTable.j, 2, 0);
        final Command btnAssign = new Command(StringTable.k, 4, 0);
        addCommand(btnAssign);
        addCommand(btnOpen);

        list = new KeyedList(StringTable.ig);
        list.add(MenuCommand.OPEN_MAP1);
        list.add(MenuCommand.OPEN_MAP2);
        list.add(MenuCommand.OPEN_MAP3);

        append(list);

        CommandListener listener = new CommandListener()
        {
            @Override
            public void commandAction(Command entry, Displayable host)
            {
                // Only the assign button passes a selection on; every command, including the open
                // button, closes the form.
                if (entry == btnAssign)
                {
                    MenuCommand command = (MenuCommand) list.getSelectedItem();
                    onCommandSelected(command);
                }

                MapCommandForm.this.dismiss();
            }
        };

        setCommandListener(listener);
    }
}
