/*
 * Opens a .trk file, applies the default elevation model through applyStyle and saves the track
 * back with argument 4, all on a worker task. Like the other file operations it rejects non-.trk
 * paths before raising the loading ticker, which finish clears after reporting any failure.
 * Nothing is shown on screen.
 */
package fendelor.trackmenu.ops;

import shared.onyx.elevation.ElevationModelRegistry;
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

public class LoadTrackOperation extends TrackOperation {

	public LoadTrackOperation() {
		super(MenuCommand.OPEN_TRACK_D, TrackMenuType.OpenTrackMenu);
	}

	@Override
	public void perform(final AppHost app, final TrackRef ref) {
		Preconditions.requireNonNull(app, "Application must not be null!");
		Preconditions.requireNonNull(ref, "Track must not be null!");
		
		final String path = ref.getDisplayName();
		// For a ref holding a loaded track, the path checked is that track's own path, taken from
		// getDisplayName.
		Preconditions.require(path.endsWith(".trk"), "Only TRK files supported.");
		
		DisplayManager.setTickerText(true, StringTable.loadingTrack);
		TaskExecutor.execute2(new Task() {

			@Override
			public void execute() throws Exception {
				Track t = Track.open(ExportOptionsFactory.getInstance().defaultOptions(), path);
				t.applyStyle(ElevationModelRegistry.getDefault());
				t.save(4);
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
