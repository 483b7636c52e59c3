/*
 * Builds a tabbed menu with four tabs: map browser, layer downloads, POI categories and map
 * settings. Each tab gets a styled icon and, when not on Android, a text label. When the layer
 * form reports updated layers the menu hides itself. applyLayers schedules a map and layer reload
 * and pushes categories and layers to their tabs.
 */
package app.map3;

import javax.microedition.ui.Image;

import onyx.android.AndroidPlatform;
import onyx.microedition.lcdui.TabController;
import onyx.microedition.lcdui.TabItem;

import shared.onyx.command.BaseCommand;
import shared.onyx.lang.StringTable;
import shared.onyx.poi.ui.PoiCategoryDialog;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.NamedTask;

import fendelor.apps.common.MapSelectionView;
import fendelor.layers.LayerDownloadForm;
import fendelor.store.AppInfo;
import fendelor.store.IconLoader;
import fendelor.ui.DisplayManager;

public class LayerMenu extends TabController
{
    private LayerDownloadForm layerPanel;

    private MapSelectionView settings;
    private MapBrowser mapController;
    private PoiCategoryDialog mapLayers;

    public LayerMenu(MapBrowser mapController,PoiCategoryDialog poisTab,MapSelectionView settings)
    {
        this.mapController = mapController;
        this.mapLayers = poisTab;
        this.settings = settings;
        // self lets the anonymous form's callback reach this menu to hide it.
        final LayerMenu self = this;
        this.layerPanel = new LayerDownloadForm()
        {
            @Override
            protected void onLayersUpdated()
            {
                self.hide(true);
            }
        };
        addTab(new TabItem(localize(StringTable.xv), loadIcon("map.svg",StringTable.xv),mapController));
        addTab(new TabItem(localize(StringTable.xw), loadIcon("map_layers.svg",StringTable.xw),this.layerPanel));
        addTab(new TabItem(localize(StringTable.xy), loadIcon("wp.svg",StringTable.xy),poisTab));
        addTab(new TabItem(localize(StringTable.xz), loadIcon("settings3d.svg",StringTable.xz),settings));
        this.setWidth(0 );
        setHeader(AppInfo.getProductName());
    }

    /**
     * On Android the text label is dropped and the same text goes into the icon's label instead,
     * via loadIcon.
     */
    private String localize(String xv)
    {
        if ( !AndroidPlatform.instance.isAndroid())
        {
                return xv;
        }
        return null;
    }

    private Image loadIcon(String smile_svg,String tip)
    {
        // The tip is attached to the icon only on Android; elsewhere the icon is unlabelled and
        // drawn on dark blue instead of white.
        if ( !AndroidPlatform.instance.isAndroid())
        {
            tip = null;
        }

        return IconLoader.loadIconStyled(IconLoader.displayConfig.bigIcon.withSize(getPreferredWidth(),getPreferredHeight()).withLabel(tip),
                AndroidPlatform.instance.isAndroid() ? Background.WHITE : Background.DARK_BLUE, smile_svg);
    }

    public void computeWidth()
    {
        // Posts dismiss() to the UI thread rather than running it on the caller's thread.
        DisplayManager.runOnUi(new NamedTask("LayerSwitchDialog")
        {
            @Override
            protected void execute()
            {
                LayerMenu.this.dismiss();
            }
        });
    }

    public void applyLayers(final BaseCommand[] layers, LayerProvider tileSource, DynamicArray<Integer> visCat, boolean showCoord)
    {
        // The map list and layer form are refreshed in the callback handed to loadMapsLater; the
        // POI categories and settings layers are set directly in this call.
        this.mapController.loadMapsLater(0,new Runnable()
        {
            @Override
            public void run()
            {
                mapController.refreshItems();
                layerPanel.reload();
            }
        });

        mapLayers.setCategories(visCat,showCoord);
        settings.setLayers(layers,tileSource);
    }
}
