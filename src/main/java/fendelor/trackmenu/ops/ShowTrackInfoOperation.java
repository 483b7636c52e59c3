/*
 * Opens a track through EntryActions on the app's canvas: a loaded track directly, a name-only ref
 * as a TrackEntry built from its name. It is offered in the current and open track menus.
 */
package fendelor.trackmenu.ops;

import shared.onyx.util.MenuCommand;
import shared.onyx.util.Preconditions;

import fendelor.apps.common.AppContext;
import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperation;
import fendelor.trackmenu.TrackRef;
import fendelor.history.EntryActions;
import fendelor.history.TrackEntry;

public class ShowTrackInfoOperation extends TrackOperation {

	public ShowTrackInfoOperation() {
		super(MenuCommand.ADD_WAYPOINT_TRACK, new TrackMenuType[] {
			TrackMenuType.CurrentTrackMenu,
			TrackMenuType.OpenTrackMenu
		});
	}

	@Override
	public void perform(AppHost app, TrackRef ref) {
		Preconditions.requireNonNull(app, "Application must not be null!");
		Preconditions.requireNonNull(ref, "Track must not be null!");
		
		if (ref.getTrack() != null) {
			new EntryActions(AppContext.getApp().getCanvas()).openTrack(ref.getTrack());
		}
		else {
			// For a name-only ref, getDisplayName returns the name itself.
			new EntryActions(AppContext.getApp().getCanvas()).openEntry(new TrackEntry(ref.getDisplayName()));
		}
	}
}
