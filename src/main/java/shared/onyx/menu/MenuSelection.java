package shared.onyx.menu;

/**
 * Passed to a sub item's listener, pairing the parent entry with the chosen sub item.
 */
public class MenuSelection {
	private MenuItemDef item;
	private MenuItemDef target;

	/**
	 * @param item
	 *            menu item definition of the entry
	 * @param target
	 *            chosen sub item of that entry
	 */
	public MenuSelection(MenuItemDef item, MenuItemDef target) {
		this.item = item;
		this.target = target;
	}

	public MenuItemDef getItem() {
		return item;
	}

	public MenuItemDef getTarget() {
		return target;
	}

}
