/*
 * Shows a menu as tabs in a TabController. createItem builds one MenuList per item definition,
 * adds it as a tab and keeps it in entriesByDef, so that setTitle can pass the title to every
 * list. The native commands for sub items are created here and recorded in defsByEntry, which the
 * lists use to map a chosen command back to its definition. setVisible attaches the controller to
 * the configured host or hides it, and the overridden hide calls setVisible(false) after hiding.
 */
package shared.onyx.menu;

import java.util.Hashtable;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.ui.Command;

import onyx.android.AndroidPlatform;
import onyx.microedition.lcdui.Tab;
import onyx.microedition.lcdui.TabController;
import onyx.platform.AppInitializer;
import shared.onyx.ui.Attachable;
import shared.onyx.util.Background;

/**
 * Screen level display of a menu.
 * 
 */
public class MenuScreen implements MenuModel {

	private Hashtable<MenuItemDef, MenuContainer> entriesByDef = new Hashtable<>();
	/**
	 * Lookup from each created command to its sub item definition; entries are only added, never
	 * removed here.
	 */
	private Hashtable<Command, MenuItemDef> defsByEntry = new Hashtable<>();

	private TabController displayable;
	private String title;
	private Attachable host;

	/**
	 * Creates the menu for the host container given by the config.
	 * 
	 * @param config
	 */
	public MenuScreen(MenuConfig config) {
		final MenuScreen self = this;
		displayable = new TabController() {
			@Override
			public void hide(boolean stopAnimating) {
				super.hide(stopAnimating);
				self.setVisible(false);
			}
		};
		this.host = config.getHost();
	}

	Command createNativeItem(MenuItemDef item) {
		Command entry = new Command(item.getLabel(), 8, 0);
		if (item.getSubtitle() != null) {
			entry.setHint(item.getSubtitle());
		}
		// The command is registered before it is returned, so findDef can resolve it as soon as it
		// appears on a row.
		defsByEntry.put(entry, item);
		return entry;
	}

	MenuItemDef findDef(Command entry) {
		return defsByEntry.get(entry);
	}

	@Override
	public boolean isVisible() {
		return displayable.isShowing();
	}

	@Override
	public void setVisible(boolean visible) {
		// Showing needs a host, so without one setVisible(true) does nothing; hide is called only
		// while the controller is showing.
		if (visible && host != null) {
			host.attach(displayable);
		} else if (!visible && displayable.isShowing()) {
			displayable.hide(true);
		}
	}

	@Override
	public void onResize(int width, int height) {
	}

	@Override
	public MenuContainer createItem(MenuItemDef item) {
		MenuList sublist = new MenuList(this, item.getLabel()) {

			@Override
			protected void closeAndNotify() {
				// Runs after an entry's own action, closing the whole menu rather than just this
				// list.
				MenuScreen.this.displayable.hide(true);
			}
		};
		// A list created after setTitle gets the current title through c; lists that already exist
		// are updated by setTitle itself.
		if (title != null) {
			sublist.c(title);
		}
		// Off Android the label goes to the tab text; on Android it is drawn into the image
		// instead, unless there is no image (an item without icon), which shows it as text.
		Image label = createLabel(item.getSubtitle(), item.getLabel());
		Tab createTab = new Tab(
				AndroidPlatform.instance.isAndroid() && label != null ? null : item
						.getLabel(), label, sublist);
		displayable.addTab(createTab);

		// Keyed by definition, so setTitle can reach the list behind every tab.
		entriesByDef.put(item, sublist);

		return sublist;
	}

	private Image createLabel(String imagePath, String name) {
		// the label text is only rendered on Android
		if (!AndroidPlatform.instance.isAndroid()) {
			name = null;
		}
		// The subtitle is the image path; the icon is sized to the controller's preferred size, on
		// white on Android and dark blue elsewhere.
		return AppInitializer
				.getApp()
				.newImage(
						AppInitializer
								.getApp()
								.getSizes()
								.bigIcon
								.withSize(displayable.getPreferredWidth(),
										displayable.getPreferredHeight())
								.withName(name),
						AndroidPlatform.instance.isAndroid() ? Background.WHITE
								: Background.DARK_BLUE, imagePath);
	}

	@Override
	public void setTitle(String title) {
		this.title = title;
		displayable.setHeader(title);
		for (MenuContainer list : entriesByDef.values()) {
			((MenuList) list).c(title);
		}
	}

	@Override
	public boolean isCancelable() {
		return false;
	}

	@Override
	public boolean onEvent(Graphics g) {
		return false;
	}

	@Override
	public int scrollBy(int xo, int yo) {
		return 0;
	}

	@Override
	public boolean onDrag(int x, int y, int px, int py) {
		return true;
	}

	@Override
	public boolean onPress(int x, int y) {
		return true;
	}

	@Override
	public boolean onRelease(int x, int y) {
		return true;
	}

}
