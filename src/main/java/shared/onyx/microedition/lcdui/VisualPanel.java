/*
 * A Form that applies the given visualisation mode at construction.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Form;

public class VisualPanel extends Form
{
	public VisualPanel(String label, Visualisation mode)
	{
		super(label);

		setVisualisationMode(mode);
	}
}
