package fendelor.tracks;

import javax.microedition.ui.Form;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.tour.Tour;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.MapController;
import fendelor.tour.search.SearchManager;
import fendelor.tour.search.SearchResult;
import fendelor.tour.ui.TourSearchSettings;
import fendelor.tours.search.TourDownloader;
import fendelor.tours.search.TourFormatter;
import fendelor.tours.search.TourMarkers;
import fendelor.ui.DisplayManager;

/**
 * The tour search form: sources, tour types and filter as SearchManager keeps them, and a search
 * command that searches around the map's point. The tours found are listed in TrackSearch's
 * display; choosing one downloads it, shows it on the map and opens its info page, whose overview
 * link brings the list back (isPending, load). Mode 1 is opened with a network and 2 without one
 * (SearchManager then leaves the server out); mode 0 only lists the last result again.
 */
public class TrackSearchScreen extends Form implements CommandListener {
	private static final Command searchCommand = new Command(StringTable.searchTitle, 4, 1);
	private static final Command backCommand = new Command(StringTable.back, 2, 0);

	/**
	 * The result of the last search; load lists it.
	 */
	private static SearchResult lastResult;

	public TrackSearchScreen(int mode) {
		super(StringTable.searchTrackTitle);
		if (mode != 0) {
			new TourSearchSettings(SearchManager.getInstance(), false, false).showOn(this);
			addCommand(searchCommand);
			addCommand(backCommand);
			setCommandListener((CommandListener) this);
		}
	}

	/**
	 * True once a search has given a result to go back to.
	 */
	public static boolean isPending() {
		return lastResult != null;
	}

	/**
	 * Builds the list of the last result's tours into TrackSearch's display.
	 */
	public void load() {
		final ItemContainer list = new ItemContainer(StringTable.searchResultsTitle, 3);
		for (Tour tour : lastResult.getTours()) {
			ListItem item = new ListItem(tour.title, TourMarkers.createIcon(tour.index, false),
					TourFormatter.describe(tour), -1, true);
			item.userData = tour;
			list.addItem2(item);
		}
		if (list.size() == 0)
			list.append(StringTable.searchEmptyText, null);
		list.addCommand(backCommand);
		list.setCommandListener(new CommandListener() {
			@Override
			public void commandAction(Command command, Displayable screen) {
				if (command == backCommand) {
					DisplayManager.attachCanvas();
					return;
				}
				ListItem item = list.getItem(list.getSelectedIndex());
				if (item != null && item.userData instanceof Tour)
					TourDownloader.instance.downloadTour((Tour) item.userData, true);
			}
		});
		TrackSearch.instance.display = list;
	}

	@Override
	public void commandAction(Command command, Displayable screen) {
		if (command == searchCommand)
			search();
		else
			dismiss();
	}

	private void search() {
		final fendelor.tours.search.TourSearchSettings query = SearchManager.getInstance().getSettings();
		MapController map = AppContext.getApp().getMapController();
		if (map != null)
			query.setArea(map.getBottomPoint());
		setTicker(new Ticker(StringTable.searchingText + "..."));
		TaskExecutor.execute2(new Task() {
			SearchResult result;

			@Override
			public void execute() throws Exception {
				result = SearchManager.getInstance().search(query);
			}

			@Override
			public void finish() {
				setTicker(null);
				if (failure != null) {
					Logger.reportError(StringTable.searchFailedText, failure);
					return;
				}
				lastResult = result;
				// The search may outlive the plug-in (TrackSearch.stop).
				if (TrackSearch.instance != null) {
					load();
					DisplayManager.getInstance().show(TrackSearch.instance.display);
				}
			}
		});
	}
}
