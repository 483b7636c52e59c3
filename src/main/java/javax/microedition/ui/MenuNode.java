package javax.microedition.ui;

import java.util.ArrayList;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;

/**
 * One menu entry. Equality and hash use only name, so two entries with the same name are equal,
 * and a null name throws.
 */
public class MenuNode
	{
	String hint;
	String name;

	ArrayList<MenuNode> subItems;
	Image icon;
	int level;
	int kind;
	int id = -1;
	Image secondaryIcon;
	boolean selected;
	Command[] options;
	ListItem source;
	boolean i;
	
	
	
	
	public MenuNode(String name, Image action)
		{
		this.name = name;
		this.hint = null;
		this.level = -1;
		this.icon = action;
		this.secondaryIcon = null;
		this.kind = (action != null) ? 1 : 0;
		}

	
	/**
	 * When weight >= 0, the label starts with the weight label, a colon, the weight and a space
	 * before the hint.
	 */
	public MenuNode(ListItem item)
		{
		String prefix = item.weight >= 0 ? StringTable.weightLabel +":" + item.weight + " ": "";
		this.name = item.text;
		this.hint = prefix + item.hint;
		this.level = item.level;
		this.icon = item.icon;
		this.secondaryIcon = item.secondaryIcon;
		this.options = item.options;
		this.kind = (this.icon != null) ? 1 : 0;

		this.id = item.mode;
		source = item;
		
		boolean optionsPresent = this.options != null && this.options.length > 0;
		i = item.selectable || optionsPresent;
		
		// Kind with a label: 7 or 5 (7 when order > -1) if there is a secondary icon or icons, 3
		// if read-only, otherwise 6 or 2. Without a label, 4 if there are icons, otherwise it
		// stays 1 or 0 depending on the action.
		if (this.hint != null && this.hint.length() > 0)
			{
			if (secondaryIcon != null || i)
				{
				kind = level > -1 ? 7 : 5;
				}
			else
				{
				if(item.readOnly)
					{
					this.kind = 3;	
					}
				else
					{
					kind = level > -1 ? 6 : 2;
					}
				}
			}
		else
			{
			if (secondaryIcon != null || i)
				{
				this.kind = 4;
				}
			}
		}
	
	public String getName()
		{
		return name;
		}
	
	@Override
	public String toString()
		{
		return name;
		}
	
	@Override
	public int hashCode()
		{
		return name.hashCode();
		}
	
	@Override
	public boolean equals(Object o)
		{
		if(o instanceof MenuNode)
			{
			String other = ((MenuNode)o).name;
			return this.name.equals(other);
			}
		
		return false;
		}
	}
