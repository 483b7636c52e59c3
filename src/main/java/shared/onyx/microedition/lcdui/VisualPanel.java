package shared.onyx.microedition.lcdui;

import javax.microedition.ui.ab;

/**
 * mode may be Visualisation.none, which is null.
 */
public class VisualPanel extends ab
{
	public VisualPanel(String label, Visualisation mode)
	{
		super(label);

		a(mode);
	}
}
