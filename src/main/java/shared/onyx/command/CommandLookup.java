/*
 * Returns the first child of the model whose command item is the same object (==, not equals) as
 * cItem, or null if none matches.
 */
package shared.onyx.command;

import shared.onyx.util.MenuCommand;
import shared.onyx.util.MenuEntry;
import shared.onyx.util.MenuModel;

public final class CommandLookup 
{
	
	public static MenuEntry findCommand(MenuModel model, MenuCommand cItem)
	{
		for (MenuEntry entry : model.getChildren())
		{
			if (entry.getCommandItem() == cItem)
				return entry;
		}
		return null;
	}
}
