package shared.onyx.menu;

import shared.onyx.util.DynamicArray;

public interface MenuContainer {

	/**
	 * Pass false to add several entries and relayout once afterwards.
	 */
	MenuEntry addEntry(MenuItemDef def, boolean relayoutNow);

	DynamicArray<MenuEntry> getEntries();

	void clearEntries();

	void refreshEntries();

	void relayout();

	int getCount();

}
