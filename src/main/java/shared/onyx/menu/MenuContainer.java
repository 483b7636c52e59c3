/*
 * A list of menu entries built from item definitions, which can be added, cleared, refreshed and
 * laid out again, with layout optionally deferred when adding.
 */
package shared.onyx.menu;

import shared.onyx.util.DynamicArray;

public interface MenuContainer {

	MenuEntry addEntry(MenuItemDef def, boolean relayoutNow);

	/** As addEntry. */
	default MenuEntry addItem(MenuItemDef def, boolean relayoutNow) {
		return addEntry(def, relayoutNow);
	}

	DynamicArray<MenuEntry> getEntries();

	void clearEntries();

	void refreshEntries();

	void relayout();

	int getCount();

}
