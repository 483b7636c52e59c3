/*
 * A plain data holder for one list entry: text, icons, hint, nesting level, weight, flags,
 * commands and a parent link. Every constructor routes through init, which always leaves
 * secondaryIcon null and mode at -1. Fields init does not touch, such as index, userData, options,
 * activeOption, pinned and parent, keep Java defaults until they are assigned directly.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Image;
import javax.microedition.ui.Command;

public class ListItem
{
	public Object userData;
	public Image icon;
	public int level;
	public String text;
	public String hint;
	public int index;
	public int weight;
	public boolean selectable;
	public boolean readOnly;
	public boolean pinned;
	public Image secondaryIcon;
	public int mode;
	public Command[] options;
	public Command activeOption;
	public ListItem parent;

	public ListItem(String text, Image icon)
	{
		// The short forms default hint to the empty string, level and weight to -1, and make the
		// item neither selectable nor read-only.
		init(text, icon, "", -1, null, -1, false, -1, false);
	}

	public ListItem(String text, Image icon, String hint)
	{
		init(text, icon, hint, -1, null, -1, false, -1, false);
	}

	/**
	 * This constructor always makes the item selectable and is the only one taking a weight; the
	 * others leave weight at -1.
	 */
	public ListItem(String text, Image icon, String hint, int level, int weight)
	{
		init(text, icon, hint, level, null, -1, true, weight, false);
	}

	public ListItem(String text, Image icon, String hint, int level, boolean selectable)
	{
		init(text, icon, hint, level, null, -1, selectable, -1, false);
	}

	public ListItem(String text, Image icon, String hint, int level, boolean selectable, boolean readOnly)
	{
		init(text, icon, hint, level, null, -1, selectable, -1, readOnly);
	}

	private void init(String text, Image icon, String hint, int level, Image secondaryIcon, int mode,
			boolean selectable, int weight, boolean readOnly)
	{
		this.text = text;
		this.icon = icon;
		this.hint = hint;
		this.level = level;
		this.secondaryIcon = secondaryIcon;
		this.mode = mode;
		this.selectable = selectable;
		this.weight = weight;
		this.readOnly = readOnly;
	}

	public int getIndex()
	{
		return index;
	}

	@Override
	public String toString()
	{
		// Returns text as is, so a null text yields null.
		return text;
	}
}
