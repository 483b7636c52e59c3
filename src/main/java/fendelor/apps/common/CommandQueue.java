/*
 * Menu calls are queued as object arrays, flushCalls turns them into screen rows, and
 * dispatchResult maps a selected row id back to its listener. Calls must be queued before a flush,
 * and a flush must come before dispatching, since the id map is rebuilt on each flush.
 */
package fendelor.apps.common;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.ui.Image;
import javax.microedition.ui.ListScreen;

import shared.onyx.menu.Listener;
import shared.onyx.menu.MenuContainer;
import shared.onyx.menu.MenuEntry;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import fendelor.store.IconLoader;

/**
 * Collects menu entries and adds them to a screen, mapping the returned ids
 * back to their listeners.
 */
public class CommandQueue implements MenuContainer {

	private Vector pendingCalls = new Vector();

	private Hashtable resultMap = new Hashtable();

	public Object queueCall(String title, String subtitle, String action,
			Listener listener, Object result) {
		// Slots: 0 title, 1 subtitle, 2 listener, 3 result handed to the listener, 4 action;
		// flushCalls and dispatchResult read these indexes.
		Object[] call = new Object[] { title, subtitle, listener, result,
				action };
		pendingCalls.addElement(call);
		return call;
	}

	public void flushCalls(ListScreen scr) {
		// Ids from an earlier flush are dropped while pending calls stay queued, so flushing twice
		// appends every call again.
		resultMap.clear();
		ItemContainer itemC = (scr instanceof ItemContainer) ? (ItemContainer) scr
				: null;
		for (int i = 0, nn = pendingCalls.size(); i < nn; i++) {
			Object[] objs = (Object[]) pendingCalls.elementAt(i);
			String title = (String) objs[0];
			String subtitle = (String) objs[1];
			String action = (String) objs[4];

			// The subtitle doubles as the icon name; rows without one get no image.
			Image img = (subtitle == null) ? null : IconLoader
					.loadIconStyled(IconLoader.IconLocation.DEFAULT,
							Background.WHITE, subtitle);
			int id;
			// Screens that are also ItemContainers get a ListItem carrying the action; plain
			// screens only get title and image.
			if (itemC == null) {
				id = scr.append(title, img);
			} else {
				id = itemC.addItem2(new ListItem(title, img, action));
			}

			resultMap.put(new Integer(id), objs);
		}
	}

	public boolean dispatchResult(int id) {
		Object o = resultMap.get(new Integer(id));
		if (o != null) {
			Object[] objs = (Object[]) o;
			((Listener) objs[2]).onAction(objs[3]);
			return true;
		}
		// Unknown ids, or any id before a flush, give false so the caller can handle them.
		return false;
	}

	@Override
	public MenuEntry addEntry(MenuItemDef item, boolean addDefaultIcon) {
		queueCall(item.getLabel(), item.getSubtitle(), item.getAction(),
				item.getListener(), item);
		// No MenuEntry is built; the item only becomes a row when flushCalls runs.
		return null;
	}

	@Override
	public void clearEntries() {
		pendingCalls.clear();
		resultMap.clear();
	}

	@Override
	public int getCount() {
		return pendingCalls.size();
	}

	@Override
	public DynamicArray<MenuEntry> getEntries() {
		return null;
	}

	@Override
	public void refreshEntries() {
		// no changes needed
	}

	@Override
	public void relayout() {
		// no relayout required
	}
}
