/*
 * Contract for one menu item: its command kind, MenuCommand, enabled state, label texts, flags and
 * an execute action that may throw.
 */
package shared.onyx.util;

import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;

public interface MenuEntry {

    CommandKind getCommand();

    MenuCommand getCommandItem();

    boolean isEnabled();

    String getLabel();

    String getDetail();

    Object execute(TypedValue value, MenuEntry entry) throws Exception;

    Flags getAction();

}
