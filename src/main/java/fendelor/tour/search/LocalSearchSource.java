/*
 * Searches the app's tour folder on the device for .pk files and keeps the ones that match the
 * search settings. search first reloads app storage, then lists the folder. It wraps each file
 * name in a Tour tagged with this source as payload and filters it through TourSearch.matches.
 * belongsTo later recognises those tours by that payload, so getTour requests come back to this
 * source.
 */
package fendelor.tour.search;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

import shared.onyx.tour.Tour;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.StringUtil;
import fendelor.apps.common.AppContext;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tracks.TourDownloader;

public class LocalSearchSource implements SearchSource {

	public SearchResult search(TourSearchSettings settings) {
		try {
			if ( AppContext.getApp() != null ) {
				AppContext.getApp().getStorage().load();
			}
			DynamicArray<Tour> tours = new DynamicArray<Tour>();
			FileConnection connection = null;
			try {
				// The folder is opened read-only, and a folder that is missing or is not a
				// directory gives an empty result rather than an error.
				connection = (FileConnection) Connector.open(
				StringUtil.ensureTrailingSlash(AppContext.getApp().getFolderPath("touren")),
						Connector.READ);
				if (connection.exists() && connection.isDirectory()) {
					// The true flag asks the listing to include hidden files as well.
					Enumeration<String> fileNames = connection.list("*.pk",
							true);

					while (fileNames.hasMoreElements()) {

						Tour tour = new Tour(fileNames.nextElement().toString());
						// belongsTo compares this payload by identity, so each tour must carry
						// this exact instance.
						tour.payload = this;
						if (TourSearch.matches(tour, settings)) {
							tours.add(tour);
						}
					}
				}
			} finally {
				if (connection != null) {
					try {
						// A failure while closing is swallowed, so it cannot replace the result or
						// an exception already on its way out.
						connection.close();
					} catch (Exception e) {
					}
				}
			}
			return new SearchResult(settings, tours);
		} catch (Throwable e) {
			// Every throwable, including checked ones from Connector or storage, leaves unwrapped
			// through rethrowUnchecked.
			throw rethrowUnchecked(e);
		}
	}

	public TourDownloader getTour(Tour source) throws IOException {
		TourDownloader result = new TourDownloader(source);
		if (result.download()) {
			return result;
		}
		return null;
	}

	public boolean belongsTo(Tour obj) {
		
		if (obj == null)
			return false;
		
		return obj.payload == this;
	}

	// Rethrows any exception without declaring it.
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
		// The cast to T is unchecked and erased, so nothing is converted and the original object
		// is thrown; the RuntimeException return type only lets callers write throw.
		throw (T) thrown;
	}

}
