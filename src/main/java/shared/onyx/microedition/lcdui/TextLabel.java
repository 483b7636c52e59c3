package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.ListScreen;
import javax.microedition.ui.StringItem;
import javax.microedition.ui.Command;

public class TextLabel extends StringItem implements ItemCommandListener
{
	public TextLabel(String label)
	{
		// The single argument goes into the second (value) slot; the first slot is empty.
		this("", label);
	}

	public TextLabel(String label, String value)
	{
		super(label, value, 2);

		addCommand(ListScreen.SELECT_COMMAND);

		// The item registers itself, so subclasses can react by overriding commandAction(Command, Item).
		setItemCommandListener((ItemCommandListener) this);
	}

	public void setText2(String text)
	{
		setText(text);
	}

	/**
	 * Does nothing here; ActivatableItem overrides it to react to ListScreen.SELECT_COMMAND.
	 */
	@Override
	public void commandAction(Command target, Item source)
	{
	}
}
