package javax.microedition.ui;

import java.util.ArrayList;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.ListItem;

/**
 * One menu entry. Equality and hash use only name, so two entries with the same name are equal,
 * and a null name throws.
 */
public class MenuItem2
	{
	String label;
	String name;

	ArrayList<MenuItem2> subItems;
	ah action;
	int order;
	int kind;
	int index = -1;
	ah secondaryAction;
	boolean verySpecialFormatting;
	o[] icons;
	ListItem source;
	boolean hasIcons;
	
	
	
	
	public MenuItem2(String name, ah action)
		{
		this.name = name;
		this.label = null;
		this.order = -1;
		this.action = action;
		this.secondaryAction = null;
		this.kind = (action != null) ? 1 : 0;
		}

	
	/**
	 * When weight >= 0, the label starts with the weight label, a colon, the weight and a space
	 * before the hint.
	 */
	public MenuItem2(ListItem item)
		{
		String prefix = item.weight >= 0 ? StringTable.weightLabel +":" + item.weight + " ": "";
		this.name = item.text;
		this.label = prefix + item.hint;
		this.order = item.level;
		this.action = item.icon;
		this.secondaryAction = item.secondaryIcon;
		this.icons = item.options;
		this.kind = (this.action != null) ? 1 : 0;

		this.index = item.mode;
		source = item;
		
		boolean optionsPresent = this.icons != null && this.icons.length > 0;
		hasIcons = item.selectable || optionsPresent;
		
		// Kind with a label: 7 or 5 (7 when order > -1) if there is a secondary icon or icons, 3
		// if read-only, otherwise 6 or 2. Without a label, 4 if there are icons, otherwise it
		// stays 1 or 0 depending on the action.
		if (this.label != null && this.label.length() > 0)
			{
			if (secondaryAction != null || hasIcons)
				{
				kind = order > -1 ? 7 : 5;
				}
			else
				{
				if(item.readOnly)
					{
					this.kind = 3;	
					}
				else
					{
					kind = order > -1 ? 6 : 2;
					}
				}
			}
		else
			{
			if (secondaryAction != null || hasIcons)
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
		if(o instanceof MenuItem2)
			{
			String other = ((MenuItem2)o).name;
			return this.name.equals(other);
			}
		
		return false;
		}
	}
