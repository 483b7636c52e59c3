/*
 * Opens a .trk track file and shows it on screen. The path check runs on the caller's thread
 * before the loading ticker starts, so a rejected path never shows the ticker; the open, the
 * new-segment reset and showScreen run in the task, and finish reports any failure and clears the
 * ticker.
 */
package fendelor.trackmenu.ops;

import shared.onyx.lang.StringTable;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.Preconditions;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperation;
import fendelor.trackmenu.TrackRef;
import fendelor.ui.DisplayManager;

public class ImportTrackOperation extends TrackOperation {

	public ImportTrackOperation() {
		super(MenuCommand.OPEN_TRACK_C, TrackMenuType.OpenTrackMenu);
	}

	@Override
	public void perform(final AppHost app, final TrackRef ref) {
		Preconditions.requireNonNull(app, "Application must not be null!");
		Preconditions.requireNonNull(ref, "Track must not be null!");
		
		final String path = ref.getDisplayName();
		// The suffix check is case-sensitive: "walk.trk" passes, "walk.TRK" is rejected.
		Preconditions.require(path.endsWith(".trk"), "Only TRK files supported.");
		
		DisplayManager.setTickerText(true, StringTable.loadingTrack);
		TaskExecutor.execute2(new Task() {

			Track track = null;
			
			@Override
			public void execute() {
				track = Track.open(ExportOptionsFactory.getInstance().createOptions(true, false), path);
				// Cleared before showScreen, so the screen receives the track with the flag
				// already off.
				track.setNewSegment(false);
				app.getScreenController().showScreen(track, false);
			}

			@Override
			public void finish() {
				if (failure != null) {
					Logger.reportError(StringTable.errorOccurred, failure);
				}
				DisplayManager.setTickerText(false, StringTable.loadingTrack);
			}
		});
	}
}
