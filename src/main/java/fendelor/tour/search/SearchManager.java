/*
 * Singleton that merges up to three tour sources into one sorted search result: the remote server,
 * the local tour folder and an optional folder beside the current map package. It also routes each
 * download to the source that owns the tour. It keeps the search settings and an enabled flag,
 * both read lazily from app preferences and written back there, and notifies listeners with an
 * empty TourPlaceholder whenever either is set. onPackageChanged has to run when the map package
 * changes, because it decides whether the package folder source exists.
 */
package fendelor.tour.search;

import java.io.IOException;

import onyx.platform.AppInitializer;
import shared.onyx.file.FileTask;
import shared.onyx.tour.Tour;
import shared.onyx.tour.attribute.ActivityType;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Flags;
import shared.onyx.util.Logger;
import shared.onyx.events.observer.ChangeNotifier;
import shared.onyx.events.observer.ListenerList;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapController;
import fendelor.tours.search.TourSearchSettings;
import fendelor.tracks.TourDownloader;

/**
 * Manages tour searches and the search settings.
 */
public final class SearchManager implements SearchSource, SearchControl {

	/**
	 * Created lazily by getInstance, with no synchronisation.
	 */
	private static SearchManager instance = null;

	private FolderTourSource sourceFile;
	/**
	 * The last TourDownloader handed out; a repeat request for an equal tour returns it without
	 * downloading again.
	 */
	private TourDownloader cachedTour;
	private TourSearchSettings settings;
	private MapController currentPackage;
	/**
	 * Three states: NEITHER means not yet read from preferences, and BOTH means enabled.
	 */
	private Flags enabledState;
	private final LocalSearchSource localSource;
	private final RemoteSearchSource remoteSource;

	private final ListenerList<TourPlaceholder> listeners;

	private SearchManager() {
		this.enabledState = Flags.NEITHER;
		this.localSource = new LocalSearchSource();
		this.remoteSource = new RemoteSearchSource();
		this.listeners = new ListenerList<TourPlaceholder>();
	}

	/**
	 * Gets the instance.
	 * @return the shared instance.
	 */
	public static SearchManager getInstance() {

		if (instance == null) {
			instance = new SearchManager();
		}

		return instance;
	}

	public SearchResult search(TourSearchSettings settings) throws IOException {
		SearchResult onlineTours = null;
		// The server is asked only when the settings allow online search and the network is
		// available.
		if (settings.source.getOnline() && AppContext.isNetAvailable()) {
			onlineTours = this.remoteSource.search(settings);
		}

		// search the local file system only if there is no online result
		boolean localAllowed = settings.source.getOffline();
		// Example: if the server returns 3 tours, the local folder is skipped; if it returns none,
		// local tours are still added when offline search is allowed.
		if (onlineTours != null && onlineTours.getTours() != null && onlineTours.getTours().size() > 0) {
			localAllowed = false;
		}
		if (localAllowed) {
			SearchResult localTours = this.localSource.search(settings);
			if (localTours != null) {
				if (onlineTours != null) {
					// Local tours are appended to the online result's own list, so that result
					// object is reused.
					onlineTours.getTours().addAll(localTours.getTours());
				} else {
					onlineTours = localTours;
				}
			}
		}

		// Package folder tours are added whatever the earlier results were, but only after
		// onPackageChanged has set a folder source.
		if (settings.source.getPk2()) {
			if (this.sourceFile != null) {
				SearchResult pk2Tours = this.sourceFile.search(settings);
				if (pk2Tours != null) {
					if (onlineTours != null) {
						onlineTours.getTours().addAll(pk2Tours.getTours());
					}
					else {
						onlineTours = pk2Tours;
					}
				}
			}
		}

		// Sorting happens once, over the merged list, and with no source result an empty list is
		// sorted.
		return new SearchResult(
				settings, 
				TourSearch.sortTours(onlineTours == null ? new DynamicArray<Tour>() : onlineTours.getTours(), settings));
	}

	public TourDownloader getTour(Tour tour) throws IOException {
		
		if (this.cachedTour != null && tour.equals(this.cachedTour.source)) {
			return this.cachedTour;
		}
		
		TourDownloader result = null;

		// The checks run in order and a later match overrides an earlier one. The remote source
		// also claims tours with no payload, and the package folder comes last. A tour that no
		// source claims yields null, and that null is cached too.
		if (this.localSource.belongsTo(tour)) {
			result = this.localSource.getTour(tour);
		}
		if (this.remoteSource.belongsTo(tour)) {
			result = this.remoteSource.getTour(tour);
		}		
		if (this.sourceFile != null && this.sourceFile.isOwnedBy(tour)) {
			result = this.sourceFile.getTour(tour);
		}

		this.cachedTour = result;
		return result;
	}
	
	public TourSearchSettings getSettings() {
		try {
			if (this.settings == null) {
				String serialized = 
					AppInitializer.getApp().getPrefs().getString("TourSearch.Settings");
				if (serialized != null) {
					this.settings = TourSearchSettings.fromSettingsString(serialized);
				}
			}
			
		} catch (Exception exc) {
			Logger.logErrorWithCause("getSearchSettings failed! " + 
					exc.getMessage(), exc);
		}
		
		// When preferences hold nothing or parsing failed, a hiking-only default is used; it is
		// kept only in memory until setSettings stores one.
		if (this.settings == null) {
			this.settings = new TourSearchSettings();
			this.settings.tourTypes.add(ActivityType.hiking);
		}
		
		// Callers get a copy to edit, but its tourTypes list is the same object as the stored one.
		return this.settings.copy();
	}
	
	public void setSettings(TourSearchSettings value) {
		if (value != null) {
			try {
				AppInitializer.getApp().getPrefs().setString(
						"TourSearch.Settings", 
						value.toSettingsString());
				// The settings are kept in memory only after the preference write succeeds, and
				// the caller's object itself is kept, not a copy.
				this.settings = value;
				this.listeners.notifyListeners(new TourPlaceholder());
			} catch (Exception exc) {
				Logger.logErrorWithCause("storeSearchSettings failed! " + 
						exc.getMessage(), exc);
			}
		}
	}

	/**
	 * Reads the pre-set default value for searching tours.
	 * @return true if tours should be searched by default.
	 */
	public boolean isEnabled() {
		if (this.enabledState == Flags.NEITHER) {
			try {
				// Preferences are read once. If the read fails, the state stays NEITHER, so
				// isEnabled returns false and tries again on the next call.
				this.enabledState = Flags.of(AppInitializer.getApp().getPrefs().getBoolean("TourSearch.Settings.enabled", true));
			} catch (Exception e) {
				Logger.logError("Getting enabled failed.");
			}
		}
		return this.enabledState == Flags.BOTH;
	}

	/**
	 * Writes the pre-set default value for searching tours.
	 */
	public void setEnabled(boolean enabled) {
		this.enabledState = Flags.of(enabled);
		// The in-memory flag is already changed even if storing it below fails.
		try {
			AppInitializer.getApp().getPrefs().setString(
					"TourSearch.Settings.enabled",
					this.enabledState.isFirst() ? "true" : "false");
			this.listeners.notifyListeners(new TourPlaceholder());
		} catch (Exception e) {
			Logger.logError("Storing enabled failed.");
		}
	}

	/**
	 * Gets the listeners for tours.
	 */
	public ChangeNotifier<TourPlaceholder> getListeners() {
		return this.listeners;
	}
	
	public void onPackageChanged(MapController newPackage) {
		// A package stored inside a .pk file may contain its own tours.
		// Take them (if existing).
		if (newPackage != this.currentPackage) {
			// Passing the same package object again does nothing, so the existing folder source is
			// kept.
			this.currentPackage = newPackage;
		
			if (newPackage.getPosition() != null) {
				String path = newPackage.getPosition().getPath(true);
				// A path containing ".pk" means the map comes from a package file, and its parent
				// folder becomes the source. The source is rebuilt only when that folder path
				// changes; any other path, or no position, removes it.
				if (path.contains(".pk")) {
					path = FileTask.getParentPath(path);
					if (this.sourceFile == null || !this.sourceFile.getPath().equals(path)) {
						this.sourceFile = new FolderTourSource(path);
					}
				}
				else {
					this.sourceFile = null;
				}
			}
			else {
				this.sourceFile = null;
			}
		}
	}

}
