/*
 * A form for editing a track while it is being planned, whose controls send every change straight
 * to the RoutePlanner it is given. The constructor builds three button rows and toggles and seeds
 * them from the planner's current state. itemStateChanged then maps each control to one planner
 * setter. Routing is kept consistent there: it is turned back off when no network is available or
 * when the track toggle is unchecked. A one-time routing notice is tracked by the
 * "showRoutingWarning" property.
 */
package fendelor.navigation3;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.microedition.lcdui.RowCell;
import shared.onyx.microedition.lcdui.VisualPanel;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.service.LabelKind;
import shared.onyx.util.Logger;
import shared.onyx.file.FileTask;
import fendelor.apps.common.AppContext;
import fendelor.store.PropertyManager;
import fendelor.ui.Dialogs;

public class EditTrackForm extends VisualPanel implements ItemStateListener, CommandListener {

	private LabelKind[] modes = LabelKind.VALUES;
	
	private ChoiceGroup		modeChoice;
	private CheckBoxItem	routeToggle;
	private TextField nameField;
	private CheckBoxItem	trackToggle;
	private CheckBoxItem warningToggle;
	
	private RoutePlanner listener;
	
	public EditTrackForm (String	trackName, RoutePlanner listener) {
		// Initialize parent panel
		super(StringTable.mh, Visualisation.displayAsWidget);
		// The form is its own item and command listener, so every control change and every command
		// comes back through itemStateChanged and commandAction.
		this.setItemStateListener((ItemStateListener) this);
		this.setCommandListener((CommandListener) this);
		this.listener = listener;
		
		try {
			String warning = PropertyManager.getInstance().getString("showRoutingWarning");
			
			// This seeds the property with "true" on first use, so the routing notice in
			// itemStateChanged is shown until it is stored as false.
			if (warning == null) {
				PropertyManager.getInstance().setString(
						"showRoutingWarning", String.valueOf(true));
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		
		// Add main edit stage controls (undo/save/cancel)
		new ButtonRow (new RowCell[]{
			new RowCell (new ActivatableItem(StringTable.I) {
				@Override
				protected void onActivate() {
					// undo() returning false means nothing was undone, and the user only gets a
					// hint.
					if (!EditTrackForm.this.listener.undo())
						Logger.logHint(StringTable.to);
				}
			}, 1),
			new RowCell (new ActivatableItem(StringTable.U) {
				@Override
				protected void onActivate() {
					// The second button finishes with true and the third with false; commandAction
					// also finishes with false.
					EditTrackForm.this.listener.finish(true);
				}
			}, 8),
			new RowCell (new ActivatableItem(StringTable.j) {
				@Override
				protected void onActivate() {
					EditTrackForm.this.listener.finish(false);
				}
			}, 8)
		}).accept(this);
		
		// Add name field
		nameField = new TrackNameDialog(StringTable.mf, trackName);
		append(nameField);
		
		// Add routing controls as paired row
		modeChoice = new ChoiceGroup("", 4);
		// Choice indices follow the order of modes, which getSelectedMode relies on to map the
		// selected index back to a LabelKind.
		for (int i = 0; i < modes.length; i++) {
			modeChoice.append(modes[i].getLabel(), null);
		}
		routeToggle = new CheckBoxItem(StringTable.mO);
		// The route toggle starts checked only when the planner already has a vehicle set.
		routeToggle.setChecked(listener.getVehicle() != null);
		new ButtonRow (new RowCell[] {
				new RowCell (routeToggle, 1),
				new RowCell (modeChoice, 1)
		}).accept(this);
		
		// Add other controls
		trackToggle = new CheckBoxItem(StringTable.mP);
		trackToggle.setChecked(listener.isEnabled());
		append(trackToggle);
		warningToggle = new CheckBoxItem(StringTable.mQ);
		warningToggle.setChecked(listener.isRecording());
		// This starts disabled and is enabled in itemStateChanged only while routing stays on.
		warningToggle.setEnabled(false);
		append(warningToggle);
	}

	@Override
	public void commandAction(Command si, Displayable ui)	{listener.finish(false);}
	/**
	 * Returns the LabelKind at the selected index, or modes[0] when the index is out of range,
	 * e.g. -1 when nothing is selected.
	 */
	private LabelKind getSelectedMode() {
		int selectedIdx = modeChoice.getSelectedIndex();
		LabelKind selectedMode = modes[0];
		if (selectedIdx >= 0 && selectedIdx < modes.length)
			selectedMode = modes[selectedIdx];
		return selectedMode;
	}
	@Override
	public void itemStateChanged(Item item) {
		// Both toggle states are read before branching because the route and track branch may
		// force routing off and needs the track state to do so.
		boolean trackEnabled = trackToggle.isChecked();
		boolean routeEnabled = routeToggle.isChecked();

		// A mode change only reaches the planner as a vehicle while routing is checked, otherwise
		// the vehicle is cleared.
		if (item == modeChoice) {
			listener.setVehicle(routeEnabled ? getSelectedMode() : null);
		}
		else if (item == routeToggle ||
				 item == trackToggle) {
			listener.setEnabled(trackEnabled);
			
			// Routing is unchecked again with a hint when no network is available, and also,
			// below, when the track toggle is off.
			if (routeEnabled && !AppContext.isNetAvailable()) {
				Logger.logHint(StringTable.tj);
				routeToggle.setChecked (false);
				routeEnabled = false;
			}
			if (routeEnabled && !trackEnabled) {
				Logger.logHint(StringTable.tn);
				routeToggle.setChecked (false);
				routeEnabled = false;
			}

			warningToggle.setEnabled(routeEnabled);
			
			String warning = "";
			try {
			warning = PropertyManager.getInstance().getString("showRoutingWarning");
			} catch (Exception e) {e.printStackTrace();}
			// Boolean.valueOf yields false for null or any text other than "true", so a failed or
			// absent read suppresses the notice.
			boolean showWarning = Boolean.valueOf (warning).booleanValue();
			if (routeEnabled && showWarning) {
				// The notice appears only when the map position's name is neither "OpenStreetMap"
				// nor "OpenCycleMap". The property is then stored as false, so it is shown once.
				if (!AppContext.getApp().getMapController().getPosition().getName().equals("OpenStreetMap") &&
					!AppContext.getApp().getMapController().getPosition().getName().equals("OpenCycleMap")
				) {
					Dialogs.showMessage(StringTable.p, StringTable.mS);
					try {
					PropertyManager.getInstance().putValue("showRoutingWarning", String.valueOf(false), true);
					} catch (Exception e) {e.printStackTrace();}
				}
				
			}

			// This applies the final routing state, a vehicle or null, after the checks above may
			// have cleared it.
			listener.setVehicle(routeEnabled ? getSelectedMode() : null);
		}
		else if (item == warningToggle) {
			listener.setRecording(warningToggle.isChecked());
		}
		else if (item == nameField) {
			try {
				// The entered name becomes a path under TrackPaths.getTracksPath() with ".trk"
				// appended. Failures are reported rather than thrown.
				listener.setTrackName(FileTask.joinPath(TrackPaths.getTracksPath(), nameField.getString() + ".trk"));
			}
			catch (Exception e) {
				Logger.reportError(StringTable.tk, e);
			}
		}
	}
	public String getIconName()	{return "pager_edittrack.svg";}
}
