package app.map3;

import shared.onyx.lang.StringTable;
import shared.onyx.util.Background;
import shared.onyx.util.StringUtil;

import onyx.android.AndroidPlatform;

import fendelor.map.filter.MapFilter;
import fendelor.map.filter.MapType;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.map.layer.LayerNode;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

import javax.microedition.ui.Command;
import javax.microedition.ui.Image;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.TextItem;

/**
 * Holds the list commands and builds list items. MapBrowser compares commands by identity, so each
 * field must stay a distinct instance.
 */
public class MapCommands
{
	/**
	 * The shared back command is used so the browser's back handling matches other screens.
	 */
	final Command backCommand =  DisplayManager.BACK_COMMAND; 
	final Command openCommand = new Command(StringTable.r, 4, 2);
	final Command settingsCommand = new Command(StringTable.il, 8, 3);
		
	final Command offlineCommand = new TextItem(StringTable.iu);
	final Command netCommand = new TextItem(StringTable.iv);
	final Command deleteCommand = new Command(StringTable.iw, 8, 9);
	final Command detailsCommand = new Command(StringTable.ix, 8, 10);
	final Command homeCommand = new TextItem(StringTable.iy);
	final Command infoCommand = new Command(StringTable.ij, 8, 11);
	final Command reloadCommand = new Command(StringTable.hD, 1, 7);
	
	final Command downloadCommand = new Command(StringTable.ih, 1, 8);
	final Command selectCommand = new Command(StringTable.p, 8, 12);
	final Command routeCommand = new Command(StringTable.dz, 8, 12);
	final Command shareCommand = new Command(StringTable.dA, 8, 12);
	
	/**
	 * Tab command for maps with a pending download; MapBrowser treats it like routeCommand.
	 */
	final Command tabbedMarker = new Command("Tabbed", 8, 0);
	
	/**
	 * One array shared by all group items, returned without copying.
	 */
	private Command defaultCommands[] = new Command[] {homeCommand};
		
	/**
	 * Decides per map type which commands appear. infoCommand is placed after a separator.
	 */
	private MapFilter commandFilter = 
		new MapFilter(AndroidPlatform.instance.getCapabilities())
				.add(selectCommand, MapType.AllMaps)
				.add(routeCommand, MapType.AllMaps)
				.add(offlineCommand, MapType.OfflineMaps, MapType.ApemapNetMaps)
				.add(netCommand, MapType.NetMaps, MapType.ApemapNetMaps)
				.add(deleteCommand,  MapType.AllMaps)
				.add(detailsCommand, MapType.AllMaps)
				.add(downloadCommand, MapType.AllMaps)
				.add(shareCommand, MapType.ApemapNetMaps)
			.setAllOnly()
				.add(infoCommand, MapType.AllMaps);

	/**
	 * Returns the correspondent icon for the specified item.
	 *
	 * @param a_ layer item
	 * @param z <tt>true</tt> if the map contains the last location
	 * @param z1 <tt>true</tt> for current map
	 * @return icon instance 
	 */
	Image buildCommand(LayerNode a_, boolean z, boolean z1)
	{
		// An explicit icon name wins and is loaded as a white styled icon.
		String s;
		
		s = a_.getIconName();

		if(!StringUtil.isEmptyOrNull(s))
		{
			return IconLoader.loadStyledIcon(IconLoader.IconLocation.DEFAULT, Background.WHITE, s);
		}
		else
		{
			// Otherwise the map icon reflects children, position, current map and a pending
			// download.
			return IconLoader.loadMapIcon(a_.children.size() > 0, z, z1, a_.hasPendingDownload());
		}
	}

	/**
	 * Builds a new item from the specified layer item node.
	 *
	 * @param a_ new layer entry
	 */
	ListItem buildItem(LayerNode a_)
	{
		// skip empty items
		if(a_.isEmpty())
			return null;

		// create item
		ListItem item = new ListItem(a_.getLabel(),buildCommand(a_, false, false), a_.getDescription());

		// MapBrowser passes item.id to setItemLabel and selectItem, so it must match the node id.
		item.index = a_.index;
		// the expandable list finds its rows (and a child's parent) by mode
		item.mode = a_.index;

		// apply map commands
		item.options = commandsFor(a_);

		// set layer node
		item.userData = a_;

		// Only map nodes get the tab marker; group nodes never do.
		if(a_.source != null && a_.hasPendingDownload())
			item.activeOption = tabbedMarker;
		
		return item;
	}

	/**
	 * Action items get no commands, groups get the default set, and maps get the filtered set.
	 */
	private Command[] commandsFor(LayerNode a_)
	{
		// no commands for action entries
		if(a_.isActionItem())
			return new Command[0];
		
		// use default commands for groups
		else if(a_.source == null)
			return defaultCommands();

		// use map specific commands
		else
			return commandsForMap(a_.source);
	}

	private Command[] defaultCommands()
	{
		return defaultCommands;
	}

	/**
	 * Returns map commands for the specified descriptor.
	 *
	 * @param map filter descriptor to use
	 * @return command array
	 */
	private Command[] commandsForMap(MapDescriptor2 map)
	{
		// Composite atlases are checked before the flags, so they never get the net or offline
		// sets.
		if(map instanceof MapAtlas)
			return commandFilter.getApemapNetFiles();
		
		// Flag bit 4 selects the net command set; otherwise the offline set is used.
		boolean netkarte = (map.flags & 4) != 0;
		
		return netkarte ? commandFilter.getNetFiles() : commandFilter.getOfflineFiles();
	}
}
