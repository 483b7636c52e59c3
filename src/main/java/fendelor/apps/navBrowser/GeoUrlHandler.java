/*
 * Handles geo: URLs on the calling thread. It parses the point and label, adds the point to the
 * map controller as a GEO_POINT item, and shows the screen for that location with the label.
 */
package fendelor.apps.navBrowser;

import shared.onyx.geo.Coordinate;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.GeoUrl;
import shared.onyx.web.ParsedUrl;

import fendelor.apps.common.AccessMode;
import fendelor.apps.common.MapController;
import fendelor.apps.common.ScreenController;
import fendelor.apps.common.Variant;

public class GeoUrlHandler implements UrlHandler {
	private MapController locationListener;
	private ScreenController downloadQueue;

	public GeoUrlHandler(MapController locationListener, ScreenController downloadQueue) {
		this.locationListener = locationListener;
		this.downloadQueue = downloadQueue;
	}

    @Override
    public boolean matches(ParsedUrl url) {
        // The scheme comparison is case-sensitive, so "GEO:" does not match.
        if (url.getScheme().equals("geo"))
            return true;
        else
            return false;
    }

    @Override
	public void handle(UrlForwarder forwarder, final ParsedUrl url, ValueCallback<String> errorHandler) {
    	GeoUrl result = new GeoUrl(url);
    	Coordinate location = result.getPoint();
    	locationListener.addItem(Variant.GEO_POINT, location);
    	downloadQueue.showScreenFor(location, AccessMode.ALLOWED, result.getLabel());
    }
}
