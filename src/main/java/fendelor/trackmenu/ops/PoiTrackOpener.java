/*
 * Exports one POI as a single-POI track in GPX and hands the written file to ShareTrackOperation.
 * The export runs in a task that stores the written path in poiPath; finish reads that field to
 * share the file, or logs the failure as a hint, and always ends by calling the onError hook.
 * Subclasses can override setBusy and onError.
 */
package fendelor.trackmenu.ops;

import shared.onyx.file.FileTask;
import shared.onyx.lang.StringTable;
import shared.onyx.poi.Poi;
import shared.onyx.track.ExportOptionsFactory;
import shared.onyx.track.Track;
import shared.onyx.ab.gpx.GpxWriter;
import shared.onyx.util.Logger;
import shared.onyx.util.Preconditions;
import shared.onyx.util.Task;
import shared.onyx.util.TaskExecutor;

import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackRef;
import fendelor.ui.DisplayManager;

public class PoiTrackOpener {

	/**
	 * Written by execute and read by finish; it stays null when the export fails before the path
	 * is set.
	 */
	private String poiPath;

	public void openPoi(final AppHost app, final Poi poi) {
		setBusy(true);
		TaskExecutor.execute2(new Task() {

			@Override
			public void execute() throws Exception {
				Preconditions.requireNonNull(app, "Application must not be null!");
				Preconditions.requireNonNull(poi, "Poi must not be null!");

				Track data = createTrack(app, poi);
				Preconditions.requireNonNull(data, "TrackData must not be null!");

				// The POI is written as a GPX file into the tracks folder
				String poiFolder = app.readSetting("tracks");
				// The file name is fixed, so every call targets the same poi.gpx in the configured
				// tracks folder.
				poiPath = FileTask.joinPath(poiFolder, "poi.gpx");
				data.setPath(poiPath);
				GpxWriter gpx = new GpxWriter();
				gpx.exportTrack(data);
			}

			@Override
			public void finish() {
				try {
					setBusy(false);

					if (failure != null) {
						Logger.logHint(failure.getMessage());
					}
					else {
						new ShareTrackOperation().perform(app, new TrackRef(poiPath));
					}
				}
				catch (Exception e) {
					Logger.logHint(e.getMessage());
				}
				finally {
					onError(failure);
				}
			}
		});
	}

	protected void setBusy(boolean busy) {
		if (busy) {
			DisplayManager.setTickerText(true, StringTable.exportingTrack);
		}
		else {
			DisplayManager.setTickerText(false, StringTable.exportingTrack);
		}
	}

	private Track createTrack(AppHost app, Poi poi) {
		Track data = new Track(ExportOptionsFactory.getInstance().defaultOptions(), "");
		data.addPoi(poi);
		return data;
	}

	protected void onError(Throwable thr) {
	}
}
