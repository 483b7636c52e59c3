/*
 * Reads the maps setting, starts loading incomplete downloads from it and shows them in a
 * MapListScreen; with silently, a failure is dropped, otherwise its message is shown as a hint.
 */
package fendelor.mapsel;

import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.Logger;
import shared.onyx.web.IncompleteDownload;

import fendelor.apps.common.AppHost;

public final class MapLauncher {
	public static void openMapList(AppHost app, boolean silently) {
		try {
			String mapsList = app.readSetting("maps");
			new MapListScreen(app, IncompleteDownload.loadIncompleteAsync(mapsList, 3)).present((PresentCallback) null);
		} catch (Exception ex) {
			if(!silently)
				Logger.logHint(ex.getMessage());
		}
	}
}
