package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Command;

public class TextItem extends Command
{
	public TextItem(String title)
	{
		super(title, 8, 0);
	}

	public TextItem(String title, int type)
	{
		super(title, type, 0);
	}

	public TextItem(String title, int type, int priority)
	{
		super(title, type, priority);
	}
}
