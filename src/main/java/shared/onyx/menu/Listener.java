package shared.onyx.menu;

/**
 * Receives either the item's MenuItemDef or a MenuSelection for a sub item.
 */
public interface Listener {
	void onAction(Object item);
}
