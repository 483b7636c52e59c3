package shared.onyx.microedition.lcdui;

import javax.microedition.ui.o;

public class TitleItem extends o
{
	public TitleItem(String title)
	{
		super(title, 8, 0);
	}
}
