package fendelor.apps.common;

import javax.microedition.ui.ListWidget;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import app.map3.LayerProvider;
import shared.onyx.command.BaseCommand;
import shared.onyx.command.TypedValue;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuEntry;
import fendelor.store.IconLoader;

/**
 * A list of commands (menu entries), each with its label, detail and icon. Choosing one runs it
 * with the view's context value and closes the view; Back only closes it. It serves as a menu of
 * its own (show) or as a tab of a tab menu.
 */
public class MapSelectionView extends ListWidget implements CommandListener {

	private static final Command backCommand = new Command(StringTable.backLabel, 2, 1);
	private static final Command selectCommand = new Command(StringTable.selectLabel, 4, 1);

	private MenuEntry[] items = new MenuEntry[0];
	private TypedValue context;
	private IconLoader.Location iconLocation = IconLoader.IconLocation.DEFAULT;
	private Background iconBackground = Background.WHITE;
	private Background disabledBackground = Background.WHITE;
	protected boolean closeOnSelect = true;

	public MapSelectionView(String title) {
		super(title, Visualisation.none);
		addCommand(backCommand);
		setSelectCommand(selectCommand);
		setCommandListener((CommandListener) this);
	}

	/**
	 * The value the chosen command runs with, e.g. the track the menu was opened for.
	 */
	public MapSelectionView withContext(TypedValue context) {
		this.context = context;
		return this;
	}

	/**
	 * Where the icons are placed and sized, and their backgrounds for enabled and disabled
	 * commands.
	 */
	public MapSelectionView withLocation(IconLoader.Location location, Background background, Background disabled) {
		this.iconLocation = location;
		this.iconBackground = background;
		this.disabledBackground = disabled;
		return this;
	}

	/**
	 * Shows these commands; selected, when given, is the one marked as chosen.
	 */
	public MapSelectionView setItems(MenuEntry[] entries, MenuEntry selected) {
		items = entries != null ? entries : new MenuEntry[0];
		deleteAll();
		for (int i = 0; i < items.length; i++) {
			MenuEntry entry = items[i];
			String icon = entry.getCommandItem() != null ? entry.getCommandItem().getIconPath() : null;
			ListItem item = new ListItem(entry.getLabel(), icon == null ? null
					: IconLoader.loadIconStyled(iconLocation, entry.isEnabled() ? iconBackground : disabledBackground, icon),
					entry.getDetail());
			appendItem(item);
			if (entry == selected) {
				setSelectedIndex(i, true);
			}
		}
		return this;
	}

	/**
	 * The layer commands of the map, then those of its tile source.
	 */
	public void setLayers(BaseCommand[] layers, LayerProvider tileSource) {
		DynamicArray<MenuEntry> all = new DynamicArray<MenuEntry>();
		if (layers != null) {
			for (BaseCommand layer : layers) {
				all.add(layer);
			}
		}
		MenuEntry[] more = tileSource != null ? tileSource.getLayers() : null;
		if (more != null) {
			for (MenuEntry entry : more) {
				all.add(entry);
			}
		}
		setItems(all.toArray(new MenuEntry[all.size()]), null);
	}

	public void show(PresentCallback callback) {
		present(callback);
	}

	@Override
	public void commandAction(Command command, Displayable source) {
		if (command == backCommand) {
			dismiss();
			return;
		}
		int index = getSelectedIndex();
		if (index < 0 || index >= items.length) {
			return;
		}
		MenuEntry entry = items[index];
		if (closeOnSelect) {
			dismiss();
		}
		try {
			// a command that is given what it works on (the track of a track menu) runs for it
			if (entry.isEnabled() || (context != null && context.getValue() != null)) {
				entry.execute(context, entry);
			}
		} catch (Exception e) {
			Logger.reportError(entry.getLabel(), e);
		}
	}
}
