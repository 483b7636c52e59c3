/*
 * Resolves the tracks directory from app settings, and can record its parent in a ServerConfig.
 * The integer property "use ape dir" equal to 1 selects the app's configured directory. Any other
 * value selects the default directory.
 */
package fendelor.navigation3;

import shared.onyx.file.FileTask;
import shared.onyx.ftp.ServerConfig;
import fendelor.apps.common.AppContext;
import fendelor.store.PropertyManager;

public final class TrackPaths {

   public static String getTracksPath() {
        return useApeDir()
                    ? AppContext.getApp().getDirectory("tracks")
                    : AppContext.getApp().getDefaultDirectory("tracks") ;
    }

    /**
     * This adds nothing unless the property is 1 and the configured path is non-empty. The stored
     * value is the normalized parent of that path.
     */
    public static void saveTracksPath(ServerConfig config) {
        if (useApeDir()) {
            String tracksPath = AppContext.getApp().getDirectory("tracks");
            if (tracksPath != null && tracksPath.length() > 0) {
                config.addEntry("tracks", FileTask.normalizedParent(tracksPath));
            }
        }
    }

    private static boolean useApeDir() {
        return PropertyManager.getInstance().getInt("use ape dir") == 1;
    }
}
