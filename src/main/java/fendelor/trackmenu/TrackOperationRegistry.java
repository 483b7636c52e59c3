/*
 * Builds and launches the track operation menus. registerAll creates the operations, hands each
 * visible one to the menu model, then initialises the track filters and adds the main menu's track
 * commands. findOperations collects the TrackOperations found among the app's storage children,
 * keeps the visible ones that support a given menu type and sorts them by menu command order.
 * launch shows those operations in a selection view whose context pairs the app with the track ref
 * that TrackOperation.execute unpacks.
 */
package fendelor.trackmenu;

import shared.onyx.command.TypedValue;
import shared.onyx.lang.StringTable;
import shared.onyx.menu.Listener;
import shared.onyx.menu.MenuContainer;
import shared.onyx.menu.MenuItemDef;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.Background;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;
import shared.onyx.util.MenuModel;
import shared.onyx.track.Track;

import app.map3.MapListener;

import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.MapSelectionView;
import fendelor.navigation3.MapRouteController;
import fendelor.navigation3.MapTrackDialog;
import fendelor.navigation3.TrackRecorder;
import fendelor.store.IconLoader;
import fendelor.trackmenu.ops.CopyTrackOperation;
import fendelor.trackmenu.ops.ImportTrackOperation;
import fendelor.trackmenu.ops.LoadTrackOperation;
import fendelor.trackmenu.ops.NavigateTrackOperation;
import fendelor.trackmenu.ops.NewTrackOperation;
import fendelor.trackmenu.ops.ShareTrackOperation;
import fendelor.trackmenu.ops.ShowTrackInfoOperation;
import fendelor.trackmenu.ops.TrackDescriptionOperation;
import fendelor.trackmenu.ops.ViewTrackOperation;

public class TrackOperationRegistry {

	/**
	 * Holds the view most recently opened by launch; each launch replaces it.
	 */
	private static MapSelectionView task;

	public static void registerAll(MenuModel model) {
		TrackOperation[] ops = new TrackOperation[] {
			new LoadTrackOperation(),
			new ShowTrackInfoOperation(),
			new CopyTrackOperation(),
			new NewTrackOperation(),
			new NavigateTrackOperation(),
			new ImportTrackOperation(),
			new ViewTrackOperation(),
			new ShareTrackOperation(),
			new TrackDescriptionOperation(),
		};
		if (model != null) {
			for (TrackOperation op : ops) {
				// Operations whose isVisible is false, such as sharing when there is no sharing
				// service, are never passed to the model.
				if (op.isVisible()) {
					// Each registration is guarded on its own, so one failing operation is logged
					// and the rest still register.
					try {
						model.select(op);
					}
					catch (Exception e) {
						Logger.logErrorWithCause("Register track operation failed '" + op + "'", e);
					}
				}
			}
			// The track settings (filters, error speed) that tracks read when they are opened.
			fendelor.navigation3.TrackManagementDialog.initFilters();
			// The main menu's track commands.
			MenuContainer menu = AppContext.getApp().getColors().getMenu();
			menu.addItem(new MenuItemDef(MenuCommand.RECORD_TRACK, new Listener() {
				@Override
				public void onEvent(Object obj) {
					try {
						// Errors from toggling recording are reported to the user instead of
						// escaping the listener.
						TrackRecorder.toggle();
					} catch (Exception e) {
						Logger.reportError(StringTable.errorMessage, e);
					}
				}
			}), true);
			menu.addItem(new MenuItemDef(MenuCommand.CLOSE_TRACK, new Listener() {
				@Override
				public void onEvent(Object obj) {
					AppContext.getApp().getScreenController().closeTrack();
				}
			}), true);
			menu.addItem(new MenuItemDef(MenuCommand.TRACK_INFO, new Listener() {
				@Override
				public void onEvent(Object obj) {
					// the menu of the track shown; with none, of the recording
					Track shown = AppContext.getApp().getScreenController().getNextScreen();
					// With no shown track the ref passed to launch is null, and
					// TrackOperation.execute then works on the current screen's track.
					launch(AppContext.getApp(), TrackMenuType.CurrentTrackMenu, shown != null ? new TrackRef(shown) : null);
				}
			}), true);
			// The map position becomes the target, as TARGET_SET_F's picked point does.
			menu.addItem(new MenuItemDef(MenuCommand.SET_TARGET, new Listener() {
				@Override
				public void onEvent(Object obj) {
					AppContext.getApp().getScreenController().showScreenFor(AppContext.getApp().getMapController().getTopPoint(), AccessMode.ALLOWED, null);
				}
			}), true);
			menu.addItem(new MenuItemDef(MenuCommand.TRACK_ITEM, new Listener() {
				@Override
				public void onEvent(Object obj) {
					// A new dialog instance is opened on every selection.
					new MapTrackDialog().requestOpen();
				}
			}), true);
			// The map hands the points tapped on the shown track to the route editor.
			menu.addItem(new MenuItemDef(MenuCommand.EDIT_TRACK, new Listener() {
				@Override
				public void onEvent(Object obj) {
					// The same track object goes both to the route controller and in as the
					// selected item.
					Track track = AppContext.getApp().getScreenController().getNextScreen();
					((MapListener) AppContext.getApp().getMapController()).onItemSelected(new MapRouteController(track), track);
				}
			}), true);
		}
	}

	/**
	 * Returns a new array on every call; it is empty when no storage child is a visible
	 * TrackOperation supporting the type.
	 */
	public static TrackOperation[] findOperations(AppHost app, TrackMenuType type) {
		DynamicArray found = new DynamicArray();
		for (MenuEntry e : app.getStorage().getChildren()) {
			if (e instanceof TrackOperation) {
				TrackOperation op = (TrackOperation)e;
				if (op.isVisible() && op.supports(type)) {
					found.add(op);
				}
			}
		}

		// Order the operations by the position of their menu command
		found.sort(new Comparer() {

			@Override
			public int compare(Object arg0, Object arg1) {
				if (arg0 instanceof TrackOperation && arg1 instanceof TrackOperation) {
					TrackOperation a = (TrackOperation) arg0;
					TrackOperation b = (TrackOperation) arg1;

					// Ascending by order: orders 3 and 7 give -4, so the order-3 operation comes
					// first.
					return a.getCommandItem().getOrder() - b.getCommandItem().getOrder();
				}

				// Items that are not operations compare as equal, though the filter above admits
				// only operations.
				return 0;
			}
		});

		return (TrackOperation[]) found.toArray(new TrackOperation[found.size()]);
	}

	public static void launch(AppHost app, TrackMenuType menuType, TrackRef trackRef) {
		// The context's type is the app and its value the ref, the pair TrackOperation.execute
		// reads through getType and getValue.
		task = new MapSelectionView(StringTable.trackMenuTitle).withContext(new TypedValue(AppContext.getApp(), trackRef))
				.withLocation(IconLoader.IconLocation.DEFAULT, Background.WHITE, Background.WHITE).setItems(findOperations(AppContext.getApp(), menuType), null);
		task.show((PresentCallback) null);
	}
}
