package fendelor.geo;

import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.DynamicArray;
import fendelor.places.PlaceLoader;

/**
 * The search client of PlaceSearchForm, backed by a SearchScreen: the screen lists the place
 * databases delivered to it, the one selected there is the loader searched by name, and a place
 * picked through the screen's local search (a coordinate, no text) goes to placeChosen.
 */
public abstract class Rewindable {

	private SearchScreen screen;

	/**
	 * query is null for a coordinate picked by the local search.
	 */
	public abstract void placeChosen(String query, Coordinate location);

	/**
	 * Shows the search screen.
	 */
	public void select(PresentCallback callback) {
		getScreen().present(callback);
	}

	/**
	 * The place databases to choose from; they replace the screen's list.
	 */
	public void deliverResults(DynamicArray<PlaceLoader> results) {
		getScreen().setResults(results);
	}

	/**
	 * The database selected on the search screen.
	 */
	public PlaceLoader getLoader() {
		return getScreen().closeAndNotify();
	}

	private SearchScreen getScreen() {
		// Built on first use, so a form that never searches creates no screen.
		if (screen == null) {
			screen = new SearchScreen() {
				@Override
				public void searchNear(String search, Coordinate coordinate) {
					placeChosen(search, coordinate);
				}
			};
		}
		return screen;
	}
}
