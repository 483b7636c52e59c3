/*
 * Opens a second, separate instance of a track and shows it. On a worker task it gets the source
 * track, loading it by path when the ref has only a name, resolves its path and opens a new Track
 * from that path, which is then shown with access allowed. The busy indicator is raised inside the
 * task and lowered in finish, where any failure is reported.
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

import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperation;
import fendelor.trackmenu.TrackRef;

public class CopyTrackOperation extends TrackOperation {

	public CopyTrackOperation() {
		super(MenuCommand.OPEN_TRACK, new TrackMenuType[] {
			TrackMenuType.OpenTrackMenu,
			TrackMenuType.CurrentTrackMenu
		});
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
				// A name-only ref is opened from its display name, which for such a ref is the
				// name string.
				if (ref.getTrack() == null) {
					t = Track.open(ExportOptionsFactory.getInstance().createOptions(false, false), ref.getDisplayName());
				}
				else {
					t = ref.getTrack();
				}
				
				t.resolvePath();

				// The copy is opened with all its points, as the source is (the second option flag would
				// load a thinned preview).
				Track copy = Track.open(ExportOptionsFactory.getInstance().createOptions(false, false), t.getPath());
				app.getScreenController().showScreenWith(copy, true, AccessMode.ALLOWED);
			}

			@Override
			public void finish() {
				app.getView().setBusy(false, StringTable.pleaseWait);
				if (failure != null) {
					Logger.reportError(StringTable.errorOccurred, failure);
				}
			}
		});
	}
}
