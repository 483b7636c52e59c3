package fendelor.menu.common;

import javax.microedition.ui.Command;

import shared.onyx.lang.StringTable;

/**
 * Commands shared by several screens; compare them by identity.
 */
public class CommonCommands {
    public static final Command SAVE = new Command(StringTable.ok, 4, 1);
}
