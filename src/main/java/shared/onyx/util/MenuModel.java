/*
 * Contract for a loadable menu whose child entries can be selected and bound to command kinds.
 */
package shared.onyx.util;

import shared.onyx.command.CommandKind;

public interface MenuModel {

    MenuEntry select(MenuEntry entry) throws Exception;

    void setCommand(MenuEntry entry, CommandKind command);

    MenuEntry[] getChildren();

    void load() throws Exception;

}
