package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;

public class ItemPainters
{
	/**
	 * Returns the item itself when its colours can be set, otherwise null.
	 */
	public static Colorable forItem(Item item)
	{
		if (item instanceof Colorable)
		{
			return (Colorable) item;
		}
		return null;
	}
}
