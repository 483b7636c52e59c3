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
	String b;
	String a;

	ArrayList<MenuNode> j;
	Image c;
	int d;
	int e;
	int g = -1;
	Image h;
	boolean f;
	Command[] k;
	ListItem l;
	boolean i;
	
	
	
	
	public MenuNode(String name, Image action)
		{
		this.a = name;
		this.b = null;
		this.d = -1;
		this.c = action;
		this.h = null;
		this.e = (action != null) ? 1 : 0;
		}

	
	/**
	 * When weight >= 0, the label starts with the weight label, a colon, the weight and a space
	 * before the hint.
	 */
	public MenuNode(ListItem item)
		{
		String prefix = item.weight >= 0 ? StringTable.weightLabel +":" + item.weight + " ": "";
		this.a = item.text;
		this.b = prefix + item.hint;
		this.d = item.level;
		this.c = item.icon;
		this.h = item.secondaryIcon;
		this.k = item.options;
		this.e = (this.c != null) ? 1 : 0;

		this.g = item.mode;
		l = item;
		
		boolean optionsPresent = this.k != null && this.k.length > 0;
		i = item.selectable || optionsPresent;
		
		// Kind with a label: 7 or 5 (7 when order > -1) if there is a secondary icon or icons, 3
		// if read-only, otherwise 6 or 2. Without a label, 4 if there are icons, otherwise it
		// stays 1 or 0 depending on the action.
		if (this.b != null && this.b.length() > 0)
			{
			if (h != null || i)
				{
				e = d > -1 ? 7 : 5;
				}
			else
				{
				if(item.readOnly)
					{
					this.e = 3;	
					}
				else
					{
					e = d > -1 ? 6 : 2;
					}
				}
			}
		else
			{
			if (h != null || i)
				{
				this.e = 4;
				}
			}
		}
	
	public String a()
		{
		return a;
		}
	
	@Override
	public String toString()
		{
		return a;
		}
	
	@Override
	public int hashCode()
		{
		return a.hashCode();
		}
	
	@Override
	public boolean equals(Object o)
		{
		if(o instanceof MenuNode)
			{
			String other = ((MenuNode)o).a;
			return this.a.equals(other);
			}
		
		return false;
		}
	}
