/*
 * Shows a menu container as a native list with one row per unchecked entry. Entries are kept in
 * insertion order, and entryWidgets records which of them currently have a row; relayout brings
 * the rows in line with the checked flags. The sub items of an entry become native commands on its
 * row. MenuScreen creates those commands and maps them back to definitions, so commandAction can
 * tell a sub item command from a tap on the entry itself.
 */
package shared.onyx.menu;

import java.util.HashMap;
import java.util.Map;

import javax.microedition.ui.Image;
import javax.microedition.ui.ListWidget;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import onyx.platform.AppInitializer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;

public class MenuList extends ListWidget implements CommandListener, MenuContainer {

	/**
	 * internal representation of menu entries as the definition plus the native
	 * list or the native entry.
	 */
	static class MenuListItem implements MenuEntry {
		private MenuItemDef def;
		private ListItem widget;
		private boolean checked;

		/**
		 * Sub item definitions added through setDef; each one becomes a native command on this
		 * entry's row.
		 */
		private DynamicArray<MenuItemDef> children = new DynamicArray<MenuItemDef>();

		public MenuListItem(MenuItemDef def) {
			this.def = def;
		}

		@Override
		public void setChecked(boolean showChecked) {
			this.checked = showChecked;
		}

		/**
		 * @return true if the item should be hidden, false otherwise
		 */
		@Override
		public boolean isChecked() {
			return checked;
		}

		public MenuItemDef getDefinition() {
			return def;
		}

		@Override
		public void setDef(MenuItemDef childDef) {
			children.add(childDef);
		}

		@Override
		public MenuItemDef getDef() {
			return def;
		}

		public void setWidget(ListItem list) {
			this.widget = list;
		}

		@Override
		public ListItem getWidget() {
			return widget;
		}

		public DynamicArray<MenuItemDef> getChildren() {
			return children;
		}

	}

	/**
	 * Every entry, including checked ones that currently have no row.
	 */
	private DynamicArray<MenuEntry> entries = new DynamicArray<MenuEntry>();
	/**
	 * Rows currently in the list, keyed by entry; an entry missing here has no row, so relayout
	 * creates and appends one.
	 */
	private Map<MenuEntry, ListItem> entryWidgets = new HashMap<MenuEntry, ListItem>();
	private MenuScreen screen;

	public MenuList(MenuScreen screen, String title) {
		super(title, Visualisation.none);
		// The list listens to its own commands, so every command on a row reaches commandAction.
		this.setCommandListener(this);
		this.screen = screen;
	}

	@Override
	public MenuEntry addEntry(MenuItemDef def, boolean relayoutNow) {
		MenuListItem item = new MenuListItem(def);
		entries.add(item);
		// Callers adding many entries can pass false and call relayout once at the end.
		if (relayoutNow) {
			relayout();
		}
		return item;
	}

	/**
	 * Removes all entries.
	 */
	@Override
	public void clearEntries() {
		for (MenuEntry e : entries) {
			removeItem(e.getWidget());
			entryWidgets.remove(e);
		}
		entries.clear();
		relayout();
	}

	/**
	 * Updates checked status of all entries without removing them.
	 */
	@Override
	public void refreshEntries() {
		int changed = 0;
		for (MenuEntry e : entries) {
			// updateChecked stores the new flag and returns true only when it changed, so relayout
			// runs only if at least one entry differs.
			if (((MenuListItem) e).getDefinition().updateChecked(e)) {
				changed++;
			}
		}
		if (changed > 0) {
			relayout();
		}
	}

	@Override
	public void relayout() {
		for (MenuEntry m : entries) {
			// A checked entry loses its row and its mapping; if it is unchecked later, a new row
			// is built and appended at the end, not at its old position.
			if (m.isChecked()) {
				removeItem(m.getWidget());
				entryWidgets.remove(m);
			} else {
				ListItem list = entryWidgets.get(m);
				if (list == null) {
					list = createWidget((MenuListItem) m);
					appendItem(list);
					entryWidgets.put(m, list);
				} else {
					// An existing row gets its command options rebuilt, so sub items added after
					// the row was created also appear.
					list.options = toNativeItems(((MenuListItem) m)
							.getChildren());
				}
			}
		}
		refresh();
	}

	private ListItem createWidget(MenuListItem item) {
		MenuItemDef def = item.getDefinition();
		// The subtitle serves as the image path for a big icon on a white background; without a
		// subtitle the row has no icon.
		Image icon = def.getSubtitle() != null ? AppInitializer
				.getApp()
				.newImage(AppInitializer.getApp().getSizes().bigIcon,
						Background.WHITE, def.getSubtitle()) : null;
		ListItem list = new ListItem(def.getLabel(), icon, def.getAction(), -1,
				true, true);
		list.options = toNativeItems(item.getChildren());
		list.userData = item;
		list.pinned = item.checked;
		item.setWidget(list);
		return list;
	}

	// native commands are created once and cached in the item's tag
	private Command[] toNativeItems(DynamicArray<MenuItemDef> children) {
		DynamicArray<Command> result = new DynamicArray<Command>();
		for (MenuItemDef m : children) {
			// The tag works as a cache, so each definition keeps a single Command across rebuilds,
			// and that Command stays registered with the screen for findDef.
			if (m.getTag() != null) {
				result.add((Command) m.getTag());
			} else {
				Command entry = screen.createNativeItem(m);
				m.setTag(entry);
				result.add(entry);
			}
		}
		return result.toArray(new Command[result.size()]);
	}

	/**
	 * Hook run after an entry's own listener fires; it does nothing here, and MenuScreen overrides
	 * it to hide the menu.
	 */
	protected void closeAndNotify() {
	}

	@Override
	public void commandAction(Command command, Displayable source) {
		// Commands act on the selected row; a negative index means nothing is selected, and the
		// command is ignored.
		int index = getSelectedIndex();
		if (index >= 0) {

			MenuListItem item = (MenuListItem) getItem(index).userData;

			// A sub item command resolves to its definition, and that sub item's listener receives
			// a MenuSelection pairing the entry with the sub item; any other command runs the
			// entry's own listener and then closeAndNotify.
			MenuItemDef child = screen.findDef(command);
			if (child != null) {
				if (child.getListener() != null) {
					child.getListener()
							.onAction(new MenuSelection(item.getDefinition(), child));
				}
			} else {
				Listener action = item.getDefinition().getListener();
				if (action != null) {
					action.onAction(item.getDefinition());
					closeAndNotify();
				}
			}
		}
	}

	@Override
	public int getCount() {
		return entries.size();
	}

	@Override
	public DynamicArray<MenuEntry> getEntries() {
		return entries;
	}

}
