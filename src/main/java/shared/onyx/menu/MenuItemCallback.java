package shared.onyx.menu;

/**
 * Called for each entry added to a wrapped container.
 * 
 */
public interface MenuItemCallback {
	
	/**
	 * Runs after the entry is added but before any relayout.
	 */
	void onSelected(MenuItemDef item, MenuEntry entry);
}
