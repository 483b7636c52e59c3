/*
 * Decorates a container so that each added entry goes to a callback before any layout; all other
 * calls pass straight through.
 */
package shared.onyx.menu;

import shared.onyx.util.DynamicArray;

public class MenuWrappers {

	public static MenuContainer wrap(final MenuContainer container,
			final MenuItemCallback callback) {
		return new MenuContainer() {

			@Override
			public MenuEntry addEntry(MenuItemDef def, boolean relayoutNow) {
				// Adds without layout so the callback sees the entry first; the wrapped container
				// is laid out afterwards, and only if relayoutNow asks for it.
				MenuEntry entry = container.addEntry(def, false);
				if (callback != null) {
					callback.onSelected(def, entry);
				}
				if (relayoutNow) {
					container.relayout();
				}
				return entry;
			}

			@Override
			public void clearEntries() {
				container.clearEntries();
			}

			@Override
			public void refreshEntries() {
				container.refreshEntries();
			}

			@Override
			public void relayout() {
				container.relayout();
			}

			@Override
			public int getCount() {
				return container.getCount();
			}

			@Override
			public DynamicArray<MenuEntry> getEntries() {
				return container.getEntries();
			}
		};
	}
}
