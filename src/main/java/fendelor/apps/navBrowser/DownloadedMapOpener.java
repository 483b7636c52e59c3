/*
 * Shows a ticker while it looks up a known map by file path, then either refreshes the current
 * view or loads that map. A path with no matching descriptor does nothing beyond showing the
 * ticker.
 */
package fendelor.apps.navBrowser;

import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import fendelor.apps.common.AppContext;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import app.map3.MapView.MapType;
import fendelor.ui.DisplayManager;

public final class DownloadedMapOpener {
    public static void openMap(String title, String filePath) {
        try {
            // Without a title, the ticker shows StringTable.wm followed by the quoted path.
            DisplayManager.setTickerText(true, title == null ? StringTable.wm + " '" + filePath + "'" : title);
            MapDescriptor2 map = MapAtlas.findByFileName(filePath);
            if (map != null) {
                // The map already shown only needs a refresh. Otherwise the view is cleared and
                // the map is loaded.
                if (map.equals(AppContext.getApp().getMapController().getPosition())) {
                    AppContext.getApp().getView().refresh();
                } else {
                    AppContext.getApp().getView().clear();
                    AppContext.getApp().loadMapFrom(map, null, MapType.MAP_TYPE_FROM_DESCRIPTOR);
                }
            }
        } catch (Exception e) {
            Logger.logErrorWithCause("Open downloaded map failed " + e.getMessage(), e);
        } finally {
            // Runs on success, on failure and when no map matches, so the ticker is always cleared
            // again.
            DisplayManager.setTickerText(false, "");
        }
    }
}
