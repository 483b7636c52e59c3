/*
 * Combines the current screen's track with a chosen track, then shows and saves the result. The
 * chosen track comes from the ref, loaded by display name when only a name is given; it is
 * reprojected to the current track's projection before Track.combine joins the two, current first.
 * finish clears the busy state, reports any failure, reattaches the canvas and refreshes the app,
 * whether or not a merge happened.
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
import shared.onyx.util.TextException;

import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperation;
import fendelor.trackmenu.TrackRef;
import fendelor.ui.DisplayManager;

public class NewTrackOperation extends TrackOperation {

	public NewTrackOperation() {
		super(MenuCommand.OPEN_TRACK_ALT, TrackMenuType.OpenTrackMenu);
	}

	@Override
	public void perform(final AppHost app, final TrackRef ref) {
		Preconditions.requireNonNull(app, "Application must not be null!");
		Preconditions.requireNonNull(ref, "Track must not be null!");

		TaskExecutor.execute2(new Task() {
			
			@Override
			public void execute() throws Exception {

				app.getView().setBusy(true, StringTable.pleaseWait);

				Track t;
				if (ref.getTrack() == null) {
					t = Track.open(ExportOptionsFactory.getInstance().createOptions(false, false), ref.getDisplayName());
				}
				else {
					t = ref.getTrack();
				}
				Track st = AppContext.getApp().getScreenController().getCurrentScreen();
				// With nothing recording there is nothing to merge into.
				if (st == null) {
					throw new TextException(StringTable.noTrackLoaded);
				}

				// Reprojection comes before combining so both inputs share one projection; only
				// the chosen track is changed.
				t.updateProjection(st.getProjection());

				// Combine the current track with the chosen one
				Track merged = Track.combine(new Track[] { st, t });
				// A null combine result shows nothing and saves nothing, without raising a
				// failure.
				if (merged != null) {
					app.getScreenController().showScreenWith(merged, true, AccessMode.ALLOWED);
					merged.save(4);
				}
			}

			@Override
			public void finish() {

				app.getView().setBusy(false, StringTable.pleaseWait);
				if (failure != null) {
					Logger.reportError(StringTable.errorOccurred, failure);
				}
				DisplayManager.attachCanvas();
				app.refresh();
			}
		});
	}
}
