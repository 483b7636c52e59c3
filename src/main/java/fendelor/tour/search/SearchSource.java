/*
 * The contract shared by the local, remote and combined tour sources: search returns the tours
 * that match the given settings, and getTour fetches one tour's data as a TourDownloader.
 */
package fendelor.tour.search;

import java.io.IOException;

import shared.onyx.tour.Tour;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tracks.TourDownloader;

public interface SearchSource {

	public SearchResult search(TourSearchSettings settings) throws IOException;

	public TourDownloader getTour(Tour tour) throws IOException;
}
