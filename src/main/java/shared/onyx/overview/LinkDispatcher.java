package shared.onyx.overview;

import onyx.platform.AppInitializer;

import shared.onyx.menu.Listener;
import shared.onyx.util.Logger;

/**
 * <p>Handles link commands: the overview command and http/tel URLs.
 */
public class LinkDispatcher {
    /**
     * Shared static state; each setOverview call replaces the previous target and id.
     */
    static Listener overviewTarget;
    static Integer overviewId;

    public static void setOverview(Listener overviewTarget, Integer overview) {
        LinkDispatcher.overviewTarget = overviewTarget;
        overviewId = overview;
    }

    /**
     * @param command "OVERVIEW" or an http/tel URL
     * @return true if the command was handled
     */
    public static boolean handleLink(String command) {
        // Case-insensitive, and counts as handled even with no target set. A null command throws
        // at startsWith below.
        if ("OVERVIEW".equalsIgnoreCase(command)) {
            if (overviewTarget != null) {
                overviewTarget.onAction(overviewId);
            }
            return true;
        } else if (command.startsWith("http://") || command.startsWith("tel:")) {
            try {
                AppInitializer.getApp().getMidlet().platformRequest(command);
                return true;
            } catch (final Exception e) {
                Logger.logErrorWithCause("Starting Url " + command, e);
                return false;
            }
        } else {
            return false;
        }
    }

}
