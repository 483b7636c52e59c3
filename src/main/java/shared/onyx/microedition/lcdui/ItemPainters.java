package shared.onyx.microedition.lcdui;

import javax.microedition.ui.aj;

public class ItemPainters
{
	/**
	 * Returns the item itself when its colours can be set, otherwise null.
	 */
	public static Colorable forItem(aj item)
	{
		if (item instanceof Colorable)
		{
			return (Colorable) item;
		}
		return null;
	}
}
