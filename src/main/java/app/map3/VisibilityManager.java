/*
 * Keeps menu entries keyed by their command order and lays them out as buttons in a left-aligned
 * and a right-aligned menu bar, chosen by each entry's command kind. select registers an entry,
 * restoring its saved kind or the kind of the entry it replaces, and then load sorts all entries
 * and rebuilds both bars. setCommand changes a kind and writes only the kinds that differ from
 * their initial value into the "prop.hotbuttonstate" property, which the constructor parses back.
 * Measuring an item in either bar runs its command through invokeItem.
 */
package app.map3;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.geometry.Point;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Background;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuEntry;
import shared.onyx.util.MenuModel;
import shared.onyx.util.ParsedPropertyMap;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TextException;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.CommandListView;
import fendelor.store.IconLoader;
import fendelor.store.PropertyManager;
import fendelor.ui.CheckItem;
import fendelor.ui.Dialogs;
import fendelor.ui.Group;
import fendelor.ui.MenuBar;
import fendelor.ui.ViewHost;

/**
 * Provides standard IMenuModel functionality extended with the state saving of the visible items.
 */
public class VisibilityManager implements MenuModel {

	/**
	 * Zero means not loaded yet; rebuildMenus reads the size once from the "wp.svg" icon.
	 */
	private int iconWidth, iconHeight;
	/**
	 * Saved state parsed at construction: the order as a string maps to a command kind id.
	 */
	private ParsedPropertyMap stateBuffer = new ParsedPropertyMap();
	/**
	 * One entry per order; a later select with the same order replaces the earlier entry.
	 */
	private HashMap<Integer, MenuEntry> itemsById = new HashMap<Integer, MenuEntry>();
	private MenuBar primaryMenu, secondaryMenu;
	private Group menu;

	public VisibilityManager(Group parent) {

		String val = PropertyManager.getInstance().getString("prop.hotbuttonstate");
		if (!StringUtil.isEmptyOrNull(val))
			stateBuffer.parseValue(val);

		menu = parent;
		// measureItem executes the entry's command and always yields 0.
		primaryMenu = new MenuBar(null, MenuBar.alignLeft) {
			@Override
			public int measureItem(ViewHost item) {
				return VisibilityManager.invokeItem(item);
			}
		};
		secondaryMenu = new MenuBar(null, MenuBar.alignRight) {

			@Override
			public int measureItem(ViewHost item) {
				return VisibilityManager.invokeItem(item);
			}
		};
		menu.addChild(primaryMenu);
		menu.addChild(secondaryMenu);
		primaryMenu.setActive(true);
		secondaryMenu.setActive(true);
	}

	public void setInsets(Point primary, Point secondary) {
		primaryMenu.setInsets(primary);
		secondaryMenu.setInsets(secondary);
	}

	@Override
	public MenuEntry select(MenuEntry source) throws Exception {
		// Invisible entries are not registered and give null.
		if (!source.getCommandItem().isVisible())
			return null;
		if (source instanceof BaseCommand) {
			final String v = stateBuffer.get(String.valueOf(source.getCommandItem().getOrder()));
			if (v != null) {
				CommandKind i = CommandKind.fromId(Integer.valueOf(v));
				if (i != null)
					((BaseCommand)source).setKind(i);
			}
			// The kind of an entry already registered under this order overrides the saved kind,
			// so selecting again keeps the current kind.
			MenuEntry u = itemsById.get(source.getCommandItem().getOrder());
			if (u != null)
				((BaseCommand)source).setKind(u.getCommand());
		}
		itemsById.put(source.getCommandItem().getOrder(), source);
		// Every registration triggers a full rebuild of both bars.
		load();
		return source;
	}


	@Override
	public void load() throws Exception {
		rebuildMenus(sortItems(itemsById.values()));

		this.menu.refresh();
		if (AppContext.getApp() != null && AppContext.getApp().getView() != null) {
			AppContext.getApp().getView().render();
		}

	}

	private static Collection<MenuEntry> sortItems(Collection<MenuEntry> source) {
		final DynamicArray<MenuEntry> items = new DynamicArray<MenuEntry>(source);
		items.sort(new Comparer() {
			@Override
			public int compare(Object o1, Object o2)
			{
				// Sorts by descending order, e.g. orders 1, 5, 3 become 5, 3, 1.
				return ((MenuEntry)o2).getCommandItem().getOrder() - ((MenuEntry)o1).getCommandItem().getOrder();
			}
		});
		return items;
	}

	@Override
	public void setCommand(MenuEntry source, CommandKind command) {
		if (source instanceof BaseCommand) {
			((BaseCommand) source).setKind(command);
			// Only BaseCommand entries change kind and are persisted.
			storeVisibilityStates2();
		}
	}

	@Override
	public MenuEntry[] getChildren() {
		// The order follows the hash map iteration, not the sort order.
		MenuEntry[] children = new MenuEntry[this.itemsById.size()];
		Iterator<MenuEntry> iterator = this.itemsById.values().iterator();
		int i = 0;
		while (iterator.hasNext()) {
			children[i++] = iterator.next();
		}
		return children;
	}

	private void storeVisibilityStates2() {
		try {
			final ParsedPropertyMap values = new ParsedPropertyMap();
			Iterator<MenuEntry> iterator = this.itemsById.values().iterator();
			while (iterator.hasNext()) {
				MenuEntry item = iterator.next();
				CommandKind defaultState = null;
				if (item instanceof BaseCommand)
					defaultState = ((BaseCommand)item).getInitialKind();

				final CommandKind itemState = item.getCommand();
				// A new map is built on each call, so an entry set back to its initial kind loses
				// its saved key.
				if (itemState != null && itemState != defaultState)
					values.put(String.valueOf(item.getCommandItem().getOrder()), String.valueOf(itemState.getId()));
			}
			PropertyManager.getInstance().setString("prop.hotbuttonstate", values.toString());
		} catch (Exception e) {
			Logger.logErrorWithCause("#storeVisibilityStates()", e);
		}
	}


	//
	// UI code
	//

	private void rebuildMenus(Collection<MenuEntry> items) throws Exception {

		if (iconWidth == 0) {
			iconWidth = IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "wp.svg")
					.getWidth();
			iconHeight = IconLoader.loadIconStyled(IconLoader.IconLocation.DEFAULT, Background.WHITE, "wp.svg")
					.getHeight();
		}

		this.primaryMenu.clearSelection();
		this.secondaryMenu.clearSelection();

		Iterator<MenuEntry> i = items.iterator();
		while ( i.hasNext()) {
			final MenuEntry actionItem = i.next();
			final CommandKind s = actionItem.getCommand();
			// Entries of kind FIRST get no button.
			if (s == CommandKind.FIRST)
				continue;

			final CheckItem menuItem = new CheckItem(actionItem.getCommandItem().getOrder(),
					actionItem.getCommandItem().getLabel(), actionItem.getCommandItem().getIconPath(),
					true, actionItem, true) {
				@Override
				public void onHold() {
					try {
						new CommandListView(new MenuEntry[] {actionItem}, true).show();
					} catch (Exception e) {
						Logger.reportError("#onItemLongPressed", e);
					}
				}
				@Override
				public boolean isPressed() {
					boolean b;
					// When the action is second, the pressed look follows isFirst; otherwise the
					// check item's own state is used.
					if (actionItem.getAction().isSecond())
						b = actionItem.getAction().isFirst();
					else
						b = super.isPressed();
					return b;
				}
			};
			menuItem.setSize(0, iconWidth);
			// Kind SECOND goes to the left bar; every other kind that is shown goes to the right
			// bar.
			if (s == CommandKind.SECOND) {
				this.primaryMenu.addItem(menuItem);
			}
			else
				this.secondaryMenu.addItem(menuItem);					
		}
	}

	/**
	 * Data that is not a MenuEntry raises an exception, which is reported with an empty label; a
	 * TextException shows its text as a notice and is then logged. The result is always 0.
	 */
	private static int invokeItem(ViewHost targetView) {
		MenuEntry item = null;
		try {
			Object tag = targetView.getData();
			if (!(tag instanceof MenuEntry)) {
				throw new Exception("#Tag is not IAppCommand: " + tag);
			}

			item  = (MenuEntry) tag;
			item.execute(new TypedValue(AppContext.getApp(), null), item);
		} catch (TextException e) {
			Dialogs.showNotice("Info", e.getText());
			Logger.logErrorWithCause(StringUtil.fillPlaceholders(StringTable.commandError, new String[] {item.getCommandItem().getLabel()}), e);
		}catch (Exception e) {
			Logger.reportError(StringUtil.fillPlaceholders(StringTable.commandError, new String[] {item != null ? item.getCommandItem().getLabel() : ""}), e);
		}
		return 0;
	}



}
