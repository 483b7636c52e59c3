/*
 * Lets the user pick which track graphs are shown through six check boxes in two groups, each
 * created checked. The constructor tries to restore their states from StateStore under one key.
 * Any command saves the states under that key and dismisses the form. checkStates gives the same
 * order for both load and save, so reordering it would hand stored states to the wrong boxes.
 */
package fendelor.scale;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Spacer;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.CheckBoxItem;
import shared.onyx.microedition.lcdui.StateStore;
import shared.onyx.microedition.lcdui.Visualisation;

import fendelor.ui.DisplayManager;

public class GraphOptionsForm extends FormWidget implements CommandListener {
	/**
	 * Field initializers run before the constructor body, so checkStates already sees all six
	 * boxes there.
	 */
	public CheckBoxItem lastGraphCheck=createCheckItem(StringTable.lastGraph);
	public CheckBoxItem speedGraphCheck=createCheckItem(StringTable.speedGraph);
	public CheckBoxItem altitudeGraphCheck=createCheckItem(StringTable.altitudeGraph);
	public CheckBoxItem gradeGraphCheck=createCheckItem(StringTable.gradeGraph);
	public CheckBoxItem slopeGraphCheck=createCheckItem(StringTable.slopeGraph);
	public CheckBoxItem bearingGraphCheck=createCheckItem(StringTable.bearingGraph);
	public GraphOptionsForm() {
		super(StringTable.graphOptions,Visualisation.none);
		
		append(new Spacer(StringTable.mainGraphs, 10));
		append(lastGraphCheck);
		append(speedGraphCheck);
		append(altitudeGraphCheck);
		append(new Spacer(StringTable.moreGraphs, 10));
		append(gradeGraphCheck);
		append(slopeGraphCheck);
		append(bearingGraphCheck);
		addCommand(DisplayManager.backCommand);
		setCommandListener(this);

		// When nothing is restored, the boxes keep their initial checked state; last, speed and
		// bearing are set checked explicitly.
		if (!StateStore.load("prop_lastgraph_state",checkStates())) {
			lastGraphCheck.setChecked(true);
			speedGraphCheck.setChecked(true);
			bearingGraphCheck.setChecked(true);
		}
	}

	private static CheckBoxItem createCheckItem(String title) {
		CheckBoxItem r=new CheckBoxItem(title);
		r.setChecked(true);
		return r;
	}
	private Object[] checkStates() {
		return new Object[] {lastGraphCheck,speedGraphCheck,altitudeGraphCheck,gradeGraphCheck,slopeGraphCheck,bearingGraphCheck};
	}
	@Override
	public void commandAction(Command command, Displayable screen){
		StateStore.save("prop_lastgraph_state",checkStates());
		dismiss();
	}
	
}
