package shared.onyx.menu;

/**
 * Receives either the item's MenuItemDef or a MenuSelection for a sub item.
 */
public interface Listener {
	/**
	 * Callers call onAction; an implementer overrides it or one of the other names below, which
	 * are the same call.
	 */
	default void onAction(Object item) {
		onEvent(item);
	}

	default void onEvent(Object item) {
		onSelected(item);
	}

	default void onSelected(Object item) {
		actionPerformed(item);
	}

	default void actionPerformed(Object item) {
	}
}
