package fendelor.apps.navBrowser;

import app.map2.MapScreenHost;
import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppHost;
import fendelor.apps.common.ScreenController;
import fendelor.navigation3.TrackRecorder;
import shared.onyx.geo.Coordinate;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.util.Logger;

/**
 * The tracks the host shows (AppHost.getScreenController): the track being recorded
 * (getCurrentScreen, the one RECORD_TRACK records), the loaded track shown on the map
 * (getNextScreen) and the route being navigated (getPreviousScreen), set by choosing a target.
 * The replace flag and the access mode of the show methods choose nothing the map reads. The main
 * screens (main menu, start, scores, about, help, quit) have no callers here and open nothing.
 */
public class TrackScreens implements ScreenController {

	private final AppHost app;
	private Track shown;
	private Track route;
	/** The shown track's pages in the map screen's widget area: its menu and its diagrams. */
	private fendelor.u.statistics.TrackMenuItem trackPage;
	private app.screens.DiagramScreen diagramPage;

	public TrackScreens(AppHost app) {
		this.app = app;
	}

	@Override
	public void openMain() {
	}

	@Override
	public void openStart() {
	}

	@Override
	public void openHighScores() {
	}

	@Override
	public void openAbout() {
	}

	@Override
	public void openHelp() {
	}

	@Override
	public void openQuit() {
	}

	@Override
	public int getActiveScreen() {
		return 0;
	}

	@Override
	public Track getCurrentScreen() {
		return TrackRecorder.recording();
	}

	@Override
	public Track getPreviousScreen() {
		return route;
	}

	@Override
	public Track getNextScreen() {
		return shown;
	}

	/**
	 * The track becomes the loaded track, drawn in the track pane of the 2D map (with no map
	 * loaded yet the map draws nothing).
	 */
	@Override
	public void showScreen(Track screen, boolean replace) {
		shown = screen;
		MapScreenHost.get(app).getMap().removePoint(screen);
		showPages(screen);
	}

	/**
	 * A shown track gets its pages (the track's menu and its elevation and speed diagram) in the
	 * map screen's widget area; with none they go.
	 */
	private void showPages(final Track screen) {
		fendelor.ui.DisplayManager.runOnUi(new Runnable() {
			@Override
			public void run() {
				if (screen == null) {
					if (trackPage != null) {
						trackPage.hide();
					}
					if (diagramPage != null) {
						diagramPage.hide();
					}
					return;
				}
				if (trackPage == null) {
					trackPage = new fendelor.u.statistics.TrackMenuItem(fendelor.stats.StatisticManagerImpl.getInstance());
				}
				trackPage.show();
				// The diagram draws the height profile a track has once loaded from its file (its
				// lowest point, firstPoint, is found while loading).
				if (screen.firstPoint == null) {
					if (diagramPage != null) {
						diagramPage.hide();
					}
				} else if (diagramPage == null) {
					diagramPage = new app.screens.DiagramScreen(screen);
					diagramPage.show();
				} else {
					diagramPage.setTrack(screen);
					diagramPage.show();
				}
			}
		});
	}

	@Override
	public void showScreenWith(Track screen, boolean replace, AccessMode mode) {
		showScreen(screen, replace);
	}

	/**
	 * Navigates to the target: the route being navigated becomes a route to it, named by the title.
	 */
	@Override
	public void showScreenFor(Coordinate cursor, AccessMode mode, String title) {
		route = new Track(ExportOptionsFactory.getInstance().defaultOptions(), (String) null);
		route.setDisplayName(title);
		route.addPlainPoint(cursor);
		// The target is a navigation waypoint of the route: the map shows the route's waypoints,
		// and walking towards it the turn alerts (NavPoiChecker) show it with its distance.
		shared.onyx.poi.Poi target = new shared.onyx.poi.Poi("",
				shared.onyx.poi.catalog.PoiTypes.getInstance().navigationPoint.getId(), cursor);
		target.setDetailsSource(fendelor.navigation.NavIcons.none);
		route.addPoi(target);
		fendelor.apps.common.AppContext.createRefreshTask().run();
	}

	@Override
	public boolean isTransitioning() {
		return false;
	}

	@Override
	public void replaceScreen(Track screen, boolean replace, AccessMode mode) {
		showScreen(screen, replace);
	}

	@Override
	public void setAnimated(boolean animated) {
	}

	/**
	 * Stops the recording, which saves the track's file.
	 */
	@Override
	public void closeTrack() {
		if (getCurrentScreen() != null) {
			try {
				TrackRecorder.toggle();
			} catch (Exception e) {
				Logger.logErrorWithCause("closeTrack", e);
			}
		}
	}
}
