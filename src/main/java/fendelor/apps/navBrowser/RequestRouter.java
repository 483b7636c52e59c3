/*
 * Dispatches an incoming URL to the first handler, in a fixed list, whose matches returns true.
 * The router is itself a handler and a forwarder, so it can be passed as the forwarder that
 * handlers such as ZipMapHandler call with a derived URL. handleAsync wraps dispatch in a Runnable
 * that reports failures instead of throwing them.
 */
package fendelor.apps.navBrowser;

import app.device.DeviceContext;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;
import fendelor.apps.common.AppContext;
import fendelor.license.LicenseManager;
import fendelor.tour.search.SearchManager;
import onyx.microedition.lcdui.AlertDisplay;

public class RequestRouter implements UrlHandler, UrlForwarder {
    /**
     * Order sets priority: the first match wins, so a URL accepted by several handlers reaches
     * only the earliest. The list is built when the router is constructed, so AppContext.getApp()
     * must be ready by then.
     */
    private UrlHandler[] handlers = new UrlHandler[]{
            new LegacyDownloadUrlHandler(AppContext.getApp()),
            new BuyProductUrlHandler(LicenseManager.getInstance()),
            new GpsToursUrlHandler(SearchManager.getInstance(), AppContext.getApp().getScreenController()),
            new AddMapKeyUrlHandler(AppContext.getApp()),
            new GeoUrlHandler(AppContext.getApp().getMapController(), AppContext.getApp().getScreenController()), new DownloadUrlHandler(LicenseManager.getInstance()),
            new ZipMapHandler(AppContext.getApp(), DeviceContext.getInstance().getRequester()),
            new MapFileUrlHandler(AppContext.getApp(), AlertDisplay.getInstance()),
            new ApeMapHandler(),
            new TrackFileUrlHandler()
    };

    @Override
    public boolean matches(ParsedUrl url) {
        for (UrlHandler h : this.handlers) {
            if (h.matches(url)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void handle(UrlForwarder context, ParsedUrl url, ValueCallback<String> callback) throws Exception {
        // Called before matching, so it runs even when no handler accepts the URL; in that case
        // nothing else happens.
        AppContext.getApp().onResume();
        for (UrlHandler h : this.handlers) {
            if (h.matches(url)) {
                h.handle(context, url, callback);
                return;
            }
        }
    }

    public Runnable handleAsync(final UrlForwarder forwarder, final ParsedUrl url, final ValueCallback<String> callback) {
        return new Runnable() {
            @Override
            public void run() {
                try {
                    RequestRouter.this.handle(forwarder, url, callback);
                } catch (Exception ex) {
                    // Exceptions from the chosen handler end up here and are reported with
                    // StringTable.xS; Errors are not caught.
                    Logger.reportError(StringTable.xS, ex);
                }
            }
        };
    }
}
