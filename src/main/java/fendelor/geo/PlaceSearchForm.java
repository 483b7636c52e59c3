/*
 * An abstract list screen for searching places. A query longer than two characters queues a
 * delayed task that loads a PlaceSet through the search client's loader. Results are then shown 16
 * at a time, with rows for the previous and next page. Picking a result adds it to the history and
 * either shows it at once or first offers a map chooser, and the subclass's showPlace does the
 * display. The no-argument constructor registers a static instance, which submitResult and
 * getActiveList use. moreOffset converts list positions into indexes in results, and busy blocks
 * paging while a map loads.
 */
package fendelor.geo;

import java.util.Vector;

import javax.microedition.ui.ListScreen;
import javax.microedition.ui.Ticker;
import javax.microedition.midlet.MIDlet;

import onyx.android.AndroidPlatform;
import shared.onyx.geo.Coordinate;
import shared.onyx.poi.Poi;
import shared.onyx.poi.PoiHandler;
import shared.onyx.util.Background;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.ImageSpec;
import shared.onyx.util.Logger;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.ListItem;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import fendelor.apps.common.AppContext;
import fendelor.history.EntryActions;
import fendelor.history.LocationEntry;
import app.map3.MapListScreen;
import fendelor.map.atlas.MapAtlas;
import fendelor.map.atlas.MapDescriptor2;
import fendelor.navigation3.TrackManagementDialog;
import fendelor.ui.DisplayManager;
import fendelor.store.IconLoader;

public abstract class PlaceSearchForm extends ItemContainer implements javax.microedition.ui.CommandListener 
{
	public static int directFlag = 1;
	public static int singleFlag = 2;
	
	public static final javax.microedition.ui.Command detailCommand = new javax.microedition.ui.Command(StringTable.detailsCommandLabel, 8, 2);

	private static PlaceSearchForm instance = null;
	
	private static final javax.microedition.ui.Command nextPageCommand = new javax.microedition.ui.Command(StringTable.nextPageLabel, 1, 1);
	private static final javax.microedition.ui.Command previousPageCommand = new javax.microedition.ui.Command(StringTable.previousPageLabel, 1, 1);
	private static final javax.microedition.ui.Command homeCommand = DisplayManager.backCommand;
	
	private fendelor.places.PlaceSet resultCursor;
	
	/**
	 * Points at this screen itself. Every list operation goes through this alias.
	 */
	private ItemContainer itemList = this;
	private Vector<fendelor.places.Place> results = new Vector<fendelor.places.Place>();

	private Coordinate lastLocation;
	private Task searchTask;
	private String lastQuery;
	private PlaceSearchForm activeScreen = null;
	
	private boolean busy = false;
	/**
	 * 1 when a previous-page row sits at list index 0, so list row i shows results element i - 1.
	 */
	private int moreOffset = 0;
	private int searchFlags;
	private Rewindable searchClient;

	public static void clearInstance() {
		instance = null;
	}
	
	public static PlaceSearchForm getInstance() {
		return instance;
	}
	
	public static ListScreen getActiveList() {
		// Returns the list only when it holds more than the single placeholder row. As a side
		// effect it clears busy.
		if (instance != null && instance.itemList != null && instance.itemList.size() > 1) {
			instance.busy = false;
			return instance.itemList;
		}
		
		return null;
	}
	
	public static void submitResult(DynamicArray<fendelor.places.PlaceLoader> results) {
		if (PlaceSearchForm.getInstance() != null) {
			PlaceSearchForm.getInstance().postResult(results);
		}
	}
	
	private void postResult(DynamicArray<fendelor.places.PlaceLoader> results) {
		final DynamicArray<fendelor.places.PlaceLoader> list = results;
		
		// Moves to the UI thread before the client receives the results, because submitResult may
		// be called from any thread.
		DisplayManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				searchClient.deliverResults(list);
			}
		});
	}
	
	public void handleResult(DynamicArray<fendelor.places.PlaceLoader> results) {
		searchClient.deliverResults(results);
	}
	
	public PlaceSearchForm(int flags, String hint) {
		super(StringTable.placeSearchTitle, 369);
		
		activeScreen = this;
		
		setCommandListener(this);
		
		e(1);
		addCommand(homeCommand);
		
		searchFlags = flags;
		
		// A placeholder row, so the list is never empty before the first search.
		itemList.append(StringTable.searchEmptyText, null);
		
		// When a place is chosen it is shown, and the screen closes if the platform asks for that.
		searchClient = new Rewindable() {
			@Override
			public void placeChosen(String query, Coordinate location) {
				activeScreen.showResult(query, location);
				
				if (AndroidPlatform.instance.closeOnResult()) {
					activeScreen.dismiss();
				}
			}
		};
	}

	@Override
	public boolean handleMenu() 
	{		
		searchClient.select((PresentCallback) null);
		
		return true;
	}
	
	public abstract boolean showPlace(MapDescriptor2 mapAtlas, Coordinate location);
	
	public PlaceSearchForm() {
		this(0, StringTable.searchHint);
		
		// Only this constructor registers the static instance. The two-argument one leaves it
		// untouched.
		instance = this;
	}
	
	@Override
	public String getIconName() 
	{
		return "pager_placesearch.svg";
	}
	
	@Override
	public void onQueryChanged(String s) 
	{
		if (s != null) setQuery(s);
	}
	
	public void setQuery(String s) {
		if (s != null) {
			// The remembered query changes what the home command does in commandAction.
			lastQuery = s;
			
			startSearch(s);
		}
	}
	
	public void showResults() {
		DisplayManager.getHost().show(this);
		present((PresentCallback) null);
		
		busy = false;
		
		if (getWidget() != null) {
			getWidget().setInputFocus(true);
		}
	}
	
	@Override
	public void dismiss() {
		DisplayManager.handleItemRelease(this);
		
		javax.microedition.ui.DisplayController.getInstance((MIDlet) null).setWidgetMode(0);
		
		if (getWidget() != null) {
			getWidget().setInputFocus(false);
		}
	}
	
	public void openDetail(Coordinate location) {
		lastLocation = location;
	}
	
	private void resetList() {
		if (itemList != null) {
			itemList.deleteAll();
		}
	}
	
	private void startSearch(final String query) {
		// Clears pending tasks on the default executor, so only the search for the latest text
		// survives. The new task then waits 1500 ms.
		TaskExecutor.getExecutor(ExecutorId.DEFAULT).clearQueue();
		
		final String q = query != null ? query.trim() : "";
		// The length test uses the untrimmed text, so "ab " qualifies while the search itself
		// sends "ab". "ab" alone only clears the ticker.
		boolean enabled = query.length() > 2;
		
		if (enabled) {
			setTicker(new Ticker(StringTable.searchingText + "..."));
			
			searchTask = new Task() {
				String message;
				
				@Override
				public void execute() throws Exception {
					fendelor.places.PlaceLoader client = searchClient.getLoader();

					resultCursor = client.load(q);
				}
				
				@Override
				public void finish() {
					// A newer search has replaced this task, so its result is ignored.
					if (searchTask != this) return;
					
					setTicker(null);
					
					if (failure == null && resultCursor != null) {
						// An invalid cursor means there are no matches. The empty text is shown
						// together with the quoted query.
						if (!resultCursor.isValid()) {
							itemList.deleteAll();
							itemList.append(StringTable.searchEmptyText + "'" + q + "'", null);
							
							DisplayManager.getHost().show(itemList);
						}
						else {
							try {
								loadResults(true);
							}
							catch (Exception e) {
								failure = e;
							}
						}
					}
					
					if (failure != null) {																
						message = failure.getMessage();
						// Failures whose message contains "net" are reported as connection errors.
						// All others are logged as search failures.
						if (message != null && message.indexOf("net") != -1) {
							Logger.reportError("Netz/Verbindungsfehler:", failure);
						}
						else {
							Logger.logHint(StringTable.searchFailedText);
							Logger.logErrorWithCause(StringTable.searchFailedText, failure);
						}
					}
				}
			};
			
			TaskExecutor.execute(searchTask, ExecutorId.DEFAULT, 1500);					
		}
		else {
			setTicker(null);
		}
	}
	
	private ListItem buildItem(fendelor.places.Place p) {
		ImageSpec spec = IconLoader.displayConfig.bigIcon;
		String iconName = p.getIconName();
		// Truncated to whole kilometres, so 2750 gives "[2km]". The label is empty until
		// openDetail sets an origin.
		String distance = lastLocation != null ? "[" + (int)(lastLocation.distanceWithAltitude(p.getLocation()) / 1000.0) + "km]" : "";

		int opacity = -1;
		
		ListItem item = new ListItem(p.getName(),
				IconLoader.loadIconStyled(spec, Background.WHITE, iconName),
				distance, opacity, false, true);
		
		item.options = new javax.microedition.ui.Command[] {
            	detailCommand
		};
		
		return item;
	}
	
	/**
	 * Rebuilds the list from the cursor. A previous-page row is added when hasNext() is true:
	 * before the items on a fresh search, after them on a next-page request. The loop stops after
	 * 16 places.
	 */
	private void loadResults(boolean rewind) {
		moreOffset = 0;
		
		resetList();
		results.removeAllElements();
		
		if (rewind && resultCursor.hasNext()) {
			itemList.addCommand(previousPageCommand);
			itemList.insert(0, previousPageCommand.getLabel(), null);
			moreOffset = 1;
		}
		
		int count = 0;
		
		while (resultCursor.isValid()) {
			fendelor.places.Place place = resultCursor.getCurrent();
			
			itemList.addItem2(buildItem(place));
			results.addElement(place);
			
			count++;
			if (count == 16) break;
		}
		
		if (!rewind && resultCursor.hasNext()) {
			itemList.addCommand(previousPageCommand);
			itemList.insert(0, previousPageCommand.getLabel(), null);
			
			if (moreOffset == 0) moreOffset = 1;
		}
		
		// A cursor that is still valid after 16 places means more pages exist, so a next-page row
		// is appended at the end.
		if (resultCursor.isValid()) {
			itemList.addCommand(nextPageCommand);
			
			itemList.append(nextPageCommand.getLabel(), null);
		}
		
		// With singleFlag set and exactly one place, it opens that place at once instead of
		// showing the list.
		if (results.size() == 1 && (searchFlags & singleFlag) > 0) {
			fendelor.places.Place place = results.elementAt(0);

			showResult(place.getName(), place.getLocation());
		}
		else {
			int size = itemList.size();
			if (size > 1)
			{
				for (int i = 0; i < size; i++)
				{
					itemList.setFont(i, DisplayManager.fontSmallPlain);
				}
				
				itemList.setSelectedIndex(0, true);
			}
		}
	}
	
	/**
	 * Collects up to 16 places through getNext and inserts each at the front. Places retrieved as
	 * c, b, a are therefore listed as a, b, c.
	 */
	private void loadPrevious() {
		moreOffset = 0;
		resetList();
		
		results.removeAllElements();
		
		int count = 0;
		
		while (resultCursor.hasNext()) {
			fendelor.places.Place p = resultCursor.getNext();
			results.insertElementAt(p, 0);
			
			count++;
			if (count == 16) break;
		}
		
		int size = results.size();
				
		for (int i = 0; i < size; i++) {
			fendelor.places.Place place = results.elementAt(i);
			itemList.addItem2(buildItem(place));
		}
		
		if (resultCursor.hasNext()) {
			itemList.addCommand(previousPageCommand);
			itemList.insert(0, previousPageCommand.getLabel(), null);
			
			moreOffset = 1;
		}
		
		if (resultCursor.isValid()) {
			itemList.addCommand(nextPageCommand);
			
			itemList.append(nextPageCommand.getLabel(), null);
		}
		
		if (itemList.size() > 1) {
			itemList.setSelectedIndex(0, true);
		}
		
		DisplayManager.getHost().show(itemList);
	}
	
	/**
	 * Shows a busy ticker and ignores list commands until the pending search has finished.
	 */
	public void showLoading() {
		itemList.setTicker(new Ticker(StringTable.placeSearchTitle));
		
		busy = true;
		moreOffset = 0;
	}
	
	@Override
	public void commandAction(javax.microedition.ui.Command command, javax.microedition.ui.Displayable screen) {
		try {
			// Commands are ignored while a popup is open. The home command works even while busy,
			// but paging and selection do not.
			if (getPopup() != null) return;
			
			if (command == homeCommand) {
				if (screen == itemList && lastQuery == null) {
					showResults();
				}
				else   {
					onNoResults();
				}
				
				return;
			}
			else if (busy) {
				return;
			}
			else if (command == nextPageCommand) {
				loadResults(false);
				return;
			}
			else if (command == previousPageCommand) {
				loadPrevious();
				return;
			}
			
			if (command == detailCommand) {
				int index = itemList.getSelectedIndex();
				// Pager and placeholder rows fall outside results. Example: with moreOffset 1, row
				// 0 maps to -1 and the command is ignored.
				if (index - moreOffset < 0 || index - moreOffset >= results.size()) return;
				
				fendelor.places.Place place = results.elementAt(index - moreOffset);
				Poi poi = place.getIcon();
				
				if (poi != null) {
					addOpenAction(poi);
					
					TrackManagementDialog.showDialogFor(null, AppContext.createQuitTask(), poi);
				}
			}
			else if (screen == itemList) {
				int pos = itemList.getSelectedIndex();
				String s = itemList.getString(pos);
				
				// Rows are recognised by their label text, so selecting a pager row pages just as
				// the menu commands do.
				if (s.equals(nextPageCommand.getLabel())) {
					loadResults(false);
				}
				else if (s.equals(previousPageCommand.getLabel())) {
					loadPrevious();
				}
				else if (pos - moreOffset >= 0 && pos - moreOffset < results.size()) {
					fendelor.places.Place place = results.elementAt(pos - moreOffset);

					showResult(s, place.getLocation());
				}
			}
		}
		catch (Exception e) {
			e.printStackTrace();
			
			Logger.reportError(StringTable.commandErrorText, e);
		}
	}
	
	/**
	 * Gives the poi one handler, labelled with the open text, that opens it through EntryActions.
	 */
	private void addOpenAction(Poi poi) {
		PoiHandler[] photos = new PoiHandler[] {
				new PoiHandler(StringTable.openLabel) 
				{
						@Override
						public void handle(Poi poi) 
						{
							EntryActions actions = new EntryActions(AppContext.getApp().getDisplayContext());
							actions.openItem(poi);
						}
				}
		};
		
		poi.setPhotos(photos);
	}
	
	public void onNoResults() {		
	}
	
	public abstract MapDescriptor2 getCurrentPlace();
	
	private void showResult(String s, Coordinate location) {
		if (getWidget() != null) {
			getWidget().setInputFocus(false);
		}
		
		String historyItem = null;
		
		// Without a name, the history entry uses the short coordinate text.
		if (s == null) {
			historyItem = CoordinateText.toShortString(location);
		}
		else {
			historyItem = s;
		}
		
		AppContext.getApp().getHistory().add(new LocationEntry(historyItem, location));
		
		final PointCopy copy = new PointCopy(location);
		
		// With directFlag set, the point is shown with no map. Otherwise the user first chooses a
		// map layer.
		if ((searchFlags & directFlag) != 0) {
			activeScreen.showPlace(null, copy);
		}
		else {
			final MapListScreen choiceScreen = new MapListScreen() {
				@Override
				public void onLayerChosen(int s, final MapDescriptor2 mapAtlas) {
					// A chosen map shows the busy ticker, selects the map at the point if it is a
					// MapAtlas, and shows the place on a background task. finish clears the ticker
					// and busy. No map reopens the results list.
					if (mapAtlas != null) {
						activeScreen.showLoading();
						
						TaskExecutor.execute2(new Task() {
							@Override
							public void execute() { 
								if (mapAtlas instanceof MapAtlas) {
									((MapAtlas) mapAtlas).selectCurrentMapAt(copy);
								}
								
								activeScreen.showPlace(mapAtlas, copy);
							}
							
							@Override
							public void finish() { 
								itemList.setTicker(null);
								
								if (failure == null) {
									activeScreen.onNoResults();
								}
								else {
									Logger.reportError("ERR:", failure);
								}
								
								busy = false;
							} 
						});
					}
					else   {
						reopenResults();
					}
				}
				
				public void reopenResults() {
					activeScreen.showResults();
				}
			};
			
			// The choices are prepared in execute on a background task and built in finish, and
			// only when no failure occurred.
			TaskExecutor.execute2(new Task() {						
					@Override
					public void execute() { 
						choiceScreen.setSelection(copy, getCurrentPlace());
					}
					
					@Override
					public void finish() { 
						if (failure == null) {
							choiceScreen.buildChoices();
						}
						else   {
							Logger.reportError(StringTable.mapListErrorText, failure);
						}
					}
				}
			);						
		}
	}
}
