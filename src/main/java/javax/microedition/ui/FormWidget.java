package javax.microedition.ui;

import shared.onyx.microedition.lcdui.Visualisation;

/**
 * A form with the visualisation it is shown in (none for a dialog, an overlay for a panel over the
 * current screen).
 */
public class FormWidget extends Form
{
	public FormWidget(String title, Visualisation visualisation)
	{
		super(title);
		setVisualisationMode(visualisation);
	}
}
