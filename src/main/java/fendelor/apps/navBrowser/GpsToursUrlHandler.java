/*
 * Handles apemap URLs whose file name is gps-tours. It builds a tour id from the id query
 * parameter, searches for the tour on the UI executor, and fetches its download. It calls the
 * onTourLoaded hook, then shows the track. Failures are logged and their message goes to the error
 * callback when one is given.
 */
package fendelor.apps.navBrowser;

import shared.onyx.file.ServerConfig;
import shared.onyx.tour.Tour;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;
import shared.onyx.util.TaskExecutor;
import shared.onyx.util.ValueCallback;
import shared.onyx.web.ParsedUrl;

import fendelor.tracks.TourDownloader;
import fendelor.tour.search.SearchSource;
import fendelor.tour.search.TourSearch;
import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.ScreenController;

public class GpsToursUrlHandler implements UrlHandler {
	private SearchSource tourDownloader;
	private ScreenController downloadQueue;

	public GpsToursUrlHandler(SearchSource tourDownloader, ScreenController downloadQueue) {
		this.tourDownloader = tourDownloader;
		this.downloadQueue = downloadQueue;
	}

	@Override
	public boolean matches(final ParsedUrl url) {
		if (url.getScheme().equals("apemap")) {
			String host = url.getFileName();
			if (host.equalsIgnoreCase("gps-tours"))
				return true;
		}
		return false;
	}

	@Override
	public void handle(UrlForwarder forwarder, final ParsedUrl url, final ValueCallback<String> errorHandler) {
		final String tourId;
		String tourUrl = ServerConfig.getInstance().buildUrl(ServerConfig.touren) + "/360x640/";
		final String id = url.getQuery().getParameter("id");
		// The tour id is "GT" followed by the id after StringUtil.leftPadToSix. Without an id,
		// only a hint is logged and the error callback is not called.
		if (id != null)
			tourId = "GT" + StringUtil.leftPadToSix(id);
		else {
			Logger.logHint("ApemapUrlHandlerGpsTours no ID given!");
			return;
		}

		// Queued to ExecutorId.UI, so handle returns before the search runs, and any failure
		// surfaces only in the catch below.
		TaskExecutor.execute(new Runnable() {
			public void run() {
				try {
					// The search is told whether the network is available when the task runs, not
					// when handle was called.
					Tour tour = TourSearch.findTour(tourDownloader, tourId, AppContext.isNetAvailable());
					if (tour != null) {
						TourDownloader downloader = tourDownloader.getTour(tour);
						onTourLoaded(downloader);
						downloadQueue.showScreenWith(downloader.track, true, AccessMode.ALLOWED);
					}
					else
						throw new Exception("Tour Not found ID '" + tourId + "'!");
				}
				catch (Exception ex) {
					Logger.logErrorWithCause("Getting content failed '" + id + "' '" + ex.getMessage() + "'!", ex);
					if (errorHandler != null) errorHandler.accept(ex.getMessage());
				}
			}
		}, ExecutorId.UI);
	}

	/**
	 * Empty hook for subclasses. It runs after the tour download is obtained and before the track
	 * screen is shown.
	 */
	protected void onTourLoaded(TourDownloader result) {
	}
}
