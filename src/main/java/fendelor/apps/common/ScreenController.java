package fendelor.apps.common;

import shared.onyx.geo.Coordinate;
import shared.onyx.track.Track;

/**
 * Navigation in main screens
 */
public interface ScreenController {

	void openMain();

	void openStart();

	void openHighScores();

	void openAbout();

	void openHelp();

	void openQuit();

	int getActiveScreen();

	Track getCurrentScreen();

	Track getPreviousScreen();

	Track getNextScreen();

	void showScreen(Track screen, boolean replace);

	/**
	 * Unlike showScreen and replaceScreen, this variant declares an exception, so callers must
	 * handle failure.
	 */
	void showScreenWith(Track screen, boolean replace, AccessMode mode)
			throws Exception;

	void showScreenFor(Coordinate cursor, AccessMode mode, String title);

	boolean isTransitioning();

	void replaceScreen(Track screen, boolean replace, AccessMode mode);

	void setAnimated(boolean animated);

	/**
	 * Closes the track being recorded (getCurrentScreen), e.g. before its file is reopened.
	 */
	void closeTrack();
}
