/*
 * Exports a .trk track file through GpxWriter on a worker task, under the exporting ticker.
 * Non-.trk paths are rejected before the ticker starts, so a rejected path never raises it.
 */
package fendelor.trackmenu.ops;

import shared.onyx.lang.StringTable;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.ab.gpx.GpxWriter;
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

public class ViewTrackOperation extends TrackOperation {

	public ViewTrackOperation() {
		super(MenuCommand.OPEN_TRACK_B, TrackMenuType.OpenTrackMenu);
	}

	@Override
	public void perform(final AppHost app, final TrackRef ref) {
		Preconditions.requireNonNull(app, "Application must not be null!");
		Preconditions.requireNonNull(ref, "Track must not be null!");
		
		final String path = ref.getDisplayName();
		// A ref holding a loaded track is checked against that track's own path.
		Preconditions.require(path.endsWith(".trk"), "Only TRK files supported.");
		
		DisplayManager.setTickerText(true, StringTable.exportingTrack);
		TaskExecutor.execute2(new Task() {

			@Override
			public void execute() throws Exception {
				Track t = Track.open(ExportOptionsFactory.getInstance().defaultOptions(), path);
				GpxWriter writer = new GpxWriter();
				// PoiTrackOpener sets a path before exporting; here the track keeps the path it
				// was opened from.
				writer.exportTrack(t);
			}

			@Override
			public void finish() {
				// A failure is reported before the ticker is cleared, the canvas reattached and the
				// view refreshed.
				if (failure != null) {
					Logger.reportError(StringTable.errorOccurred, failure);
				}
				DisplayManager.setTickerText(false, StringTable.exportingTrack);
				DisplayManager.attachCanvas();
				app.refresh();
			}
		});
	}
}
