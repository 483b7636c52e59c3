/*
 * Passes a track's path to the platform sharing service as a Token. It handles name-only and
 * loaded refs alike, and is hidden where no sharing service exists.
 */
package fendelor.trackmenu.ops;

import app.device.Platform;

import shared.onyx.service.Token;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.Preconditions;

import fendelor.apps.common.AppHost;
import fendelor.trackmenu.TrackMenuType;
import fendelor.trackmenu.TrackOperation;
import fendelor.trackmenu.TrackRef;

public class ShareTrackOperation extends TrackOperation {

	public ShareTrackOperation() {
		super(MenuCommand.NMS_SEND_ALT,	new TrackMenuType[] {
			TrackMenuType.OpenTrackMenu,
			TrackMenuType.CurrentTrackMenu
		});
	}

	@Override
	public void perform(AppHost app, TrackRef ref) {
		Preconditions.requireNonNull(app, "Application must not be null!");
		Preconditions.requireNonNull(ref, "Track must not be null!");
		Preconditions.requireNonNull(ref.getDisplayName(), "Track path must not be null!");
		// Each precondition runs before accept, so a missing path or service fails without
		// reaching the sharing service.
		Preconditions.requireNonNull(Platform.getServices().getSharing(), "Sharing service must not be null!");

		Platform.getServices().getSharing().accept(new Token(ref.getDisplayName()));
	}
	
	@Override
	public boolean isVisible() {
		return Platform.getServices().getSharing() != null;
	}
}
