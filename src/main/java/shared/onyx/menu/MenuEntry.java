/*
 * One menu entry: its definition, its checked flag and its list widget.
 */
package shared.onyx.menu;

import shared.onyx.microedition.lcdui.ListItem;

public interface MenuEntry {

	void setDef(MenuItemDef def);

	void setChecked(boolean b);

	boolean isChecked();

	MenuItemDef getDef();

	ListItem getWidget();

}
