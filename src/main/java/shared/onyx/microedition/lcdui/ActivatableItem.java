package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.Command;

public abstract class ActivatableItem extends TextLabel
{
	public ActivatableItem(String text)
	{
		super(text);
	}

	public ActivatableItem(String label, String text)
	{
		super(label, text);
	}

	@Override
	public void commandAction(Command target, Item ref)
	{
		// Only ListScreen.SELECT_COMMAND triggers onActivate; TextLabel passes that value to a() in its constructor.
		if (target == ListScreen.SELECT_COMMAND)
		{
			onActivate();
		}
	}

	protected abstract void onActivate();
}
