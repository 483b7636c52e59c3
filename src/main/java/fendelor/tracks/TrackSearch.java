/*
 * Wires the search tab of the host menu. start saves the host and one instance, adds items for
 * track search, place search, last results, history and directory, and registers the instance with
 * TourInfo, passing the Integer 2. Track search opens a TrackSearchScreen in mode 1 when the
 * network is available and mode 2 otherwise, or first requests a connection. stop clears the
 * static state, so checkAndSearch then does nothing.
 */
package fendelor.tracks;

import shared.onyx.menu.Listener;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.microedition.lcdui.ItemContainer;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.MenuCommand;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.DeviceInfo;
import app.map3.MapDownloader;
import fendelor.ui.DisplayManager;
import fendelor.menu.tour.TourInfo;
import fendelor.geo.MapPlaceSearchForm;
import fendelor.geo.PlaceSearchForm;
import fendelor.history.FolderScreen;

public class TrackSearch implements Listener {

	static AppHost app;
	static TrackSearch instance;
	static int mode = DeviceInfo.getInstance().colorDepth;

	public ItemContainer display;

	private TrackSearch() {
		
	}

	public static void start( AppHost app) 
	{
		TrackSearch.app = app;
		instance = new TrackSearch();
		app.getColors().getMenu().addItem(
				new MenuItemDef(MenuCommand.SEARCH_TRACK, new Listener() {
					@Override
					public void onEvent(Object obj) { checkAndSearch(); }
				}), true);
		// The other commands of the search tab: place search, its last results, history and
		// favourites.
		app.getColors().getMenu().addItem(
				new MenuItemDef(MenuCommand.SEARCH_LOCAL, new Listener() {
					@Override
					public void onEvent(Object obj) { new MapPlaceSearchForm().showResults(); }
				}), true);
		app.getColors().getMenu().addItem(
				new MenuItemDef(MenuCommand.SEARCH_RESULTS, new Listener() {
					@Override
					public void onEvent(Object obj) {
						// With no active list, this item does nothing.
						if (PlaceSearchForm.getActiveList() != null) {
							DisplayManager.getHost().show(PlaceSearchForm.getActiveList());
							PlaceSearchForm.getActiveList().present((PresentCallback) null);
						}
					}
				}), true);
		app.getColors().getMenu().addItem(
				new MenuItemDef(MenuCommand.HISTORY, new Listener() {
					@Override
					public void onEvent(Object obj) { new FolderScreen(TrackSearch.app.getHistory(), Visualisation.none).present((PresentCallback) null); }
				}), true);
		app.getColors().getMenu().addItem(
				new MenuItemDef(MenuCommand.DIRECTORY, new Listener() {
					@Override
					public void onEvent(Object obj) { new FolderScreen(TrackSearch.app.getDisplayContext(), Visualisation.none).present((PresentCallback) null); }
				}), true);
		TourInfo.addListener( instance, new Integer(2));
	
	}
	
	public static void stop( AppHost app) {
		TrackSearch.app = null;
		instance = null;
	}

	public static void startSearch() {
		if( AppContext.isNetAvailable())
		{
			DisplayManager.getInstance().show( new TrackSearchScreen(1));
		}
		else
		{
			DisplayManager.getInstance().show( new TrackSearchScreen(2));
		}
		}

	@Override
	public void onEvent(Object obj) {
		// Only Integer events equal to 2, the value passed to TourInfo.addListener in start,
		// trigger a reload, and only while a track search is pending.
		if( obj instanceof Integer  && ((Integer)obj).intValue() == 2)
		{
			if(TrackSearchScreen.isPending()) 
			{	
				new TrackSearchScreen(0).load();
				DisplayManager.getInstance().show(display);
			}
		}
	}

	public static void checkAndSearch() {
		// A null instance means start has not run or stop has cleared it, so the menu item is
		// ignored.
		if( instance==null) return;
		if( MapDownloader.hasConnection()) {
			startSearch();
		} else {
			// Without a connection, a mode 1 screen is handed to the connection request instead of
			// the search opening directly.
			MapDownloader.requestConnection(new TrackSearchScreen(1), null);
		}
	}

	public static String name() { return "TrackSearch"; }
}
