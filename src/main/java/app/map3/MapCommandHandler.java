package app.map3;

import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.PropertyStore;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;
import shared.onyx.util.ParsedPropertyMap;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.Callback;
import fendelor.ui.Dialogs;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.mapsel.MapLauncher;
import fendelor.plugin.download.DownloadListForm;
import fendelor.plugin.download.IndexDownloadSource;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.menu.Listener;
import shared.onyx.menu.MenuContainer;
import shared.onyx.menu.MenuItemDef;

/**
 * Registers the map views' hot buttons (MAP_2D, MAP_3D, MAP_VECTOR) and the three open-map
 * commands, and keeps the command-to-nickname bindings saved under "map.commands".
 */
public class MapCommandHandler implements Callback
{
    private ParsedPropertyMap commandStore; // Binding: Maps commands to map names
    private AppHost app;
    private PropertyStore display;

    public MapCommandHandler(AppHost app, PropertyStore display)
    {
        this.app = app;
        this.display = display;

        try
        {
            bindMapCommands();
            // MAP_2D, MAP_3D and MAP_VECTOR are buttons of the left hot-button bar over the map
            this.app.getStorage().select(showCurrentMapIn(MenuCommand.MAP_2D, MapView.MapType.MAP_TYPE_2D));
            this.app.getStorage().select(showCurrentMapIn(MenuCommand.MAP_3D, MapView.MapType.MAP_TYPE_3D));
            this.app.getStorage().select(showCurrentMapIn(MenuCommand.MAP_VECTOR, MapView.MapType.MAP_TYPE_VECTOR));
            this.app.getStorage().select(createCommand(MenuCommand.OPEN_MAP1));
            this.app.getStorage().select(createCommand(MenuCommand.OPEN_MAP2));
            this.app.getStorage().select(createCommand(MenuCommand.OPEN_MAP3));

            // If a registration throws, loading is skipped and commandStore stays null.
            loadCommands();
        }
        catch (Exception ex)
        {
            Logger.logErrorWithCause("Registering Map Command failed " + ex.getMessage(), ex);
        }
    }

    @Override
    public void onResult(MenuCommand command, String nickname)
    {
        // The key is "openmap" plus the order; for example, order 2 gives "openmap2". Every change
        // is saved at once.
        commandStore.put((Object) ("openmap" + command.getOrder()), (Object) nickname);
        saveCommands();
    }

    private void openAssignedMap(MenuCommand command) throws Exception
    {
        String mapNickame = commandStore.getOrEmpty("openmap" + command.getOrder());

        // An empty value means the slot has no map; the localized message is thrown.
        if (mapNickame != null && mapNickame.length() > 0)
        {
            MapDescriptor2 descriptor = MapAtlas.findByName(mapNickame);

            if (descriptor != null)
            {
                if (!app.loadMapFrom(descriptor, null, MapView.MapType.MAP_TYPE_FROM_DESCRIPTOR))
                {
                    throw new Exception("OpenMap '" + descriptor + "' failed!");
                }
            }
            else
            {
                throw new Exception("openAssignedMap mapNickname not found '" + mapNickame + "'!");
            }
        }
        else
        {
            throw new Exception(StringTable.tA);
        }
    }

    /**
     * Binds the map commands of the menu: DOWNLOAD_A picks an area whose tiles are downloaded,
     * DOWNLOAD_B downloads the tiles along the shown track, DOWNLOAD_C picks an area whose
     * downloaded tiles are deleted, DOWNLOAD_D lists the incomplete map downloads, DOWNLOAD_E lists
     * the location databases to download.
     */
    private void bindMapCommands()
    {
        final MenuContainer menu = app.getColors().getMenu();
        menu.addItem(new MenuItemDef(MenuCommand.DOWNLOAD_A, new Listener() {
            @Override
            public void onAction(Object item)
            {
                // the area is picked on a map: without one the user is told so
                if (((MapView) app.getMapController()).getCenter() == null)
                {
                    Dialogs.showOptional(StringTable.noticeTitle, StringTable.noMapOrRoute, false);
                    return;
                }
                ((MapView) app.getMapController()).setDragging(true);
                app.showMap();
            }
        }), false);
        menu.addItem(new MenuItemDef(MenuCommand.DOWNLOAD_B, new Listener() {
            @Override
            public void onAction(Object item)
            {
                MapView map = (MapView) app.getMapController();
                MapDownloader.startDownload(map.getCenter() instanceof MapAtlas ? (MapAtlas) map.getCenter() : null, 0,
                        map.getSelection(), true, 0);
            }
        }), false);
        menu.addItem(new MenuItemDef(MenuCommand.DOWNLOAD_C, new Listener() {
            @Override
            public void onAction(Object item)
            {
                // the area is picked on a map: without one the user is told so
                if (((MapView) app.getMapController()).getCenter() == null)
                {
                    Dialogs.showOptional(StringTable.noticeTitle, StringTable.noMapOrRoute, false);
                    return;
                }
                ((MapView) app.getMapController()).setLoading(true);
                app.showMap();
            }
        }), false);
        menu.addItem(new MenuItemDef(MenuCommand.DOWNLOAD_E, new Listener() {
            @Override
            public void onAction(Object item)
            {
                new DownloadListForm(new IndexDownloadSource(StringTable.downloadETitle)).present((PresentCallback) null);
            }
        }), false);
        menu.addItem(new MenuItemDef(MenuCommand.DOWNLOAD_D, new Listener() {
            @Override
            public void onAction(Object item)
            {
                MapLauncher.openMapList(app, false);
            }
        }), true);
    }

    /** Shows the current map in the view of the type (MAP_2D, MAP_3D, MAP_VECTOR). */
    private MenuEntry showCurrentMapIn(MenuCommand command, final MapView.MapType type)
    {
        return new BaseCommand(command, CommandKind.SECOND)
        {
            @Override
            public Object execute(TypedValue response, MenuEntry item)
            {
                // the map the view shows (the 3D view's over its height map, not the height map)
                app.loadMapFrom(((MapView) app.getMapController()).getCenter(), ((MapView) app.getMapController()).getViewport(),
                        type);
                return null;
            }
        };
    }

    private MenuEntry createCommand(final MenuCommand command)
    {
        return new BaseCommand(command, CommandKind.FIRST)
        {
            @Override
            public Object execute(TypedValue response, MenuEntry item) throws Exception
            {
                openAssignedMap(command);
                return null;
            }
        };
    }

    private void loadCommands()
    {
        // With no stored value, the store starts empty.
        String data = display.getValue("map.commands");

        if (data != null)
        {
            commandStore = new ParsedPropertyMap(data);
        }
        else
        {
            commandStore = new ParsedPropertyMap();
        }
    }

    private void saveCommands()
    {
        if (commandStore != null)
        {
            display.setValue("map.commands", commandStore.toString());
        }
    }
}
