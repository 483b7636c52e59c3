/*
 * Runs a tour download on the alternate IO executor. A ticker shows progress, SearchManager
 * fetches the tour from its owning source, and the track is shown on screen. When display is set,
 * the track is also saved and its info page opened. saveTour can also be called directly for a
 * track that is already loaded.
 */
package fendelor.tours.search;

import javax.microedition.ui.Image;

import shared.onyx.lang.StringTable;
import shared.onyx.track.Rewindable;
import shared.onyx.track.Track;
import shared.onyx.tour.Tour;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;
import fendelor.tour.search.SearchManager;
import fendelor.ui.DisplayManager;
import fendelor.menu.tour.TourInfo;

/**
 * Downloads tours.
 */
public final class TourDownloader {

	public static TourDownloader instance = new TourDownloader();

	public void downloadTour(final Tour tour, final boolean display) {

		// The work runs off the calling thread, so downloadTour returns at once and failures are
		// only logged.
		TaskExecutor.execute(new Runnable() {
			@Override
			public void run() {

				performDownload(tour, display);
			}
		}, ExecutorId.IO_ALT);
	}
	
	private void performDownload(Tour tour, boolean display) {
		
		// Any failure, including a null tour from getTour, is logged and the ticker is cleared.
		try {
			DisplayManager.setTickerText(true, StringTable.downloadingTour);
			
			fendelor.tracks.TourDownloader loaded = SearchManager.getInstance().getTour(tour);

			AppContext.getApp().getScreenController().showScreenWith(loaded.track, false, AccessMode.DENIED);

			if (display) {
				// Saving and the info page depend on the display flag, while showing the track on
				// screen happens in every successful case.
				saveTour(loaded.track);
			}

			DisplayManager.setTickerText(false, null);
		} catch (Exception exc) {
			Logger.logErrorWithCause("downloadTour " + exc.getMessage(), exc);
			DisplayManager.setTickerText(false, null);
		}
	}
		
	public void saveTour(Track tourTrack) throws Exception {

		String saveFilePath = Rewindable.save(tourTrack);
		// No info page is shown when save returns no path.
		if (saveFilePath != null) {

			// The track's selectedIndex is used as the activity type index; both the icon and the
			// label are null when no type exists for it.
			Image decoratedTypeIcon = TourMarkers.createIcon(tourTrack.selectedIndex, false);
			String details = TourMarkers.getLabel(tourTrack.selectedIndex);

			TourInfo.showTourInfo(
					saveFilePath,
					0,
					decoratedTypeIcon,
					details
					);
		}
	}	

}
