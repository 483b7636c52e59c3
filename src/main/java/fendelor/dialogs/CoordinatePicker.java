package fendelor.dialogs;

import javax.microedition.ui.Form;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import fendelor.geo.CoordinateForm;
import fendelor.store.PropertyManager;

/**
 * Form in which the user enters a coordinate in any of the formats of CoordinateForm (degrees,
 * UTM, Swiss grid, MGRS). OK hands the entered coordinate to onCoordinateSelected; when that
 * returns true the form closes, otherwise the handler decides (removeSelection closes it). A text
 * that reads as no coordinate leaves the form open. Back closes it.
 */
public abstract class CoordinatePicker extends Form implements CommandListener {
	private static final Command okCommand = new Command(StringTable.ok, 4, 1);
	private static final Command backCommand = new Command(StringTable.back, 2, 0);

	private final CoordinateForm form;

	/**
	 * start presets the fields; with null they start empty.
	 */
	public CoordinatePicker(String title, Coordinate start) {
		super(title);
		form = new CoordinateForm(start);
		form.setStore("coordinate", PropertyManager.getInstance());
		form.attach(this);
		addCommand(okCommand);
		addCommand(backCommand);
		setCommandListener((CommandListener) this);
	}

	/**
	 * Returns true to close the form.
	 */
	protected abstract boolean onCoordinateSelected(Coordinate coordinate);

	public void show(PresentCallback callback) {
		present(callback);
	}

	/** Closes the form. */
	public void removeSelection() {
		dismiss();
	}

	@Override
	public void commandAction(Command command, Displayable displayable) {
		if (command == okCommand) {
			Coordinate coordinate = form.refresh();
			if (coordinate != null && onCoordinateSelected(coordinate)) {
				removeSelection();
			}
		} else {
			removeSelection();
		}
	}
}
