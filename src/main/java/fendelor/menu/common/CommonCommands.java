package fendelor.menu.common;

import javax.microedition.ui.o;

import shared.onyx.lang.StringTable;

/**
 * Commands shared by several screens; compare them by identity.
 */
public class CommonCommands {
    public static final o SAVE = new o(StringTable.ok, 4, 1);
}
