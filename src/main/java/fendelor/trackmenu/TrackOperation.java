/*
 * Base class of the track menu commands: each subclass fixes its menu command and the menus it
 * appears in, and implements perform. execute turns the execution context into an AppHost and a
 * TrackRef, either the ref carried in the context or one wrapping the current screen's track, and
 * hands both to perform. isEnabled offers the command only while a current screen exists.
 */
package fendelor.trackmenu;

import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.lang.StringTable;
import shared.onyx.track.Track;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;
import shared.onyx.util.TextException;

import fendelor.apps.common.AppHost;

public abstract class TrackOperation extends BaseCommand {

	private TrackMenuType[] types;

	public TrackOperation(MenuCommand command, TrackMenuType[] types) {
		super(command, CommandKind.FIRST);
		
		this.types = types;
	}

	public TrackOperation(MenuCommand command, TrackMenuType type) {
		this(command, new TrackMenuType[] { type });
	}

	public boolean supports(TrackMenuType type) {
		// No menu types given means the operation is offered in every track menu
		if (types == null || types.length == 0) {
			return true;
		}
		
		for (TrackMenuType t : types) {
			if (t == type) return true;
		}
		return false;
	}

	/**
	 * When called from execute, ref is never null and holds a track or a name.
	 */
	public abstract void perform(AppHost app, TrackRef trackRef) throws Exception;


	@Override
	public Object execute(TypedValue context, MenuEntry menu) throws Exception {
		if (context == null) throw new Exception("Execution context must not be null!");
		// The cast runs before the null check, so a context whose type is not an AppHost fails
		// with a ClassCastException instead of the message below.
		AppHost app = (AppHost)context.getType();
		
		if (app == null) throw new Exception("Context is not of type IApplication?");
		
		if (context.getValue() != null && context.getValue() instanceof TrackRef) {
			TrackRef r = (TrackRef)context.getValue();
			// A TrackRef built from a null track or a null name carries neither and is rejected
			// here, before perform runs.
			if (r.getTrack() == null && r.getName() == null) {
				throw new Exception("Invalid TrackNameOrTrack!");
			}
			perform(app, (TrackRef)context.getValue());
		}
		else {
			// Without an explicit track the operation works on the currently shown track
			Track t = app.getScreenController().getCurrentScreen(); 
			if (t == null) {
				throw new TextException(StringTable.noTrackLoaded);
			}
			perform(app, new TrackRef(t));
		}

		return null;
	}
	
	@Override
	public boolean isEnabled() {
		return fendelor.apps.common.AppContext.getApp() != null
				&& fendelor.apps.common.AppContext.getApp().getScreenController() != null
				&& fendelor.apps.common.AppContext.getApp().getScreenController().getCurrentScreen() != null;
	}
}
