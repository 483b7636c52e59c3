/*
 * Lets a UI control read and replace the tour search settings and switch tour search on or off;
 * SearchManager implements it.
 */
package fendelor.tour.search;

import fendelor.tours.search.TourSearchSettings;

public interface SearchControl {

	public TourSearchSettings getSettings();

	public void setSettings(TourSearchSettings value);

	public void setEnabled(boolean value);

	public boolean isEnabled();

}
