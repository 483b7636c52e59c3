/*
 * Hooks a target-picking action into the host app: start stores the host and one instance, then
 * registers a command whose execution calls navigate. navigate opens a coordinate picker that
 * passes the chosen point to the host's screen controller. start must run before the command
 * fires, because the callback reaches navigate through the static instance.
 */
package fendelor.navigation2;

import shared.onyx.command.BaseCommand;
import shared.onyx.command.CommandKind;
import shared.onyx.command.TypedValue;
import shared.onyx.geo.Coordinate;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.Logger;
import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;
import fendelor.apps.common.AccessMode;
import fendelor.apps.common.AppHost;
import fendelor.dialogs.CoordinatePicker;
import fendelor.map.atlas.MapAtlas;

public class StartNavigation {

	private static AppHost app;
	private static StartNavigation instance;

	public StartNavigation() {
		// Each construction sets this static MapAtlas flag, so calling start turns 3D on for every
		// user of that flag.
		MapAtlas.force3dAllowed=true;
	}
	public static void start( AppHost app) throws Exception
	{
		StartNavigation.app = app;
		instance=new StartNavigation();
		app.getStorage().select( new BaseCommand( MenuCommand.TARGET_SET_F, CommandKind.THIRD) { 
			@Override
			public Object execute(TypedValue obj, MenuEntry entry) { instance.navigate(); return null;} });
	}

	private void navigate() {
		try {
			// let the user pick a target point and start navigating to it
			new CoordinatePicker( "Zielpunkt", null) { 
	
				@Override
				protected boolean onCoordinateSelected(Coordinate target) { 
					removeSelection();
					app.getScreenController().showScreenFor( target, AccessMode.ALLOWED, null);
					return false;
				}

			}.show((PresentCallback) null);
		
		} catch (Exception e) {
			Logger.reportError("#StartNavigation.onMenuItemSelected() failed!", e);
		}

	}

	@Override
	public String toString() {
		return name();
	}

	public static String name() {
		return "Start-Navigation";
	}
}
