package fendelor.trackmenu.ops;

import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.Preconditions;

import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperation;
import fendelor.trackmenu.TrackRef;
import fendelor.ui.Dialogs;

/**
 * Shows the path and dates of a loaded track in a dialog. A name-only ref is rejected.
 */
public class TrackDescriptionOperation extends TrackOperation {

	public TrackDescriptionOperation() {
		super(MenuCommand.TRACK_E, TrackMenuType.CurrentTrackMenu);
	}

	@Override
	public void perform(AppHost app, TrackRef ref) {
		Preconditions.requireNonNull(app, "Application must not be null!");
		Preconditions.requireNonNull(ref, "Track must not be null!");
		Preconditions.requireNonNull(ref.getTrack(), "Track must not be null(2)!");

	    Dialogs.showMessage(StringTable.trackPath, ref.getTrack().getPath() + "\n" + dates(ref.getTrack()));
	}

	@Override
	public String getLabel() {
		Track t = currentTrack();
		if (t != null) {
			return t.getDisplayName();
		}
		return super.getLabel();
	}

	@Override
	public String getDetail() {
		Track t = currentTrack();
		if (t != null) {
			return dates(t);
		}
		return super.getDetail();
	}

	/** The start and end date texts of the track, each after its label. */
	private static String dates(Track t) {
		return StringTable.startLabel + ": " + t.getStartDateText() + ", " + StringTable.endLabel + ": " + t.getEndDateText();
	}

	/**
	 * The track whose menu this is: the shown track, with none the recording. Returns null when
	 * there is no app or no screen controller.
	 */
	private Track currentTrack() {
		if (fendelor.apps.common.AppContext.getApp() != null
				&& fendelor.apps.common.AppContext.getApp().getScreenController() != null) {
			Track shown = fendelor.apps.common.AppContext.getApp().getScreenController().getNextScreen();
			return shown != null ? shown : fendelor.apps.common.AppContext.getApp().getScreenController().getCurrentScreen();
		}
		return null;
	}
}
