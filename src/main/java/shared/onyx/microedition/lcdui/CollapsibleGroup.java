/*
 * Shows or hides a block of child items directly after a header item inside a Form. Activating the
 * header flips the expanded flag, updates the form through refresh, persists the flag and
 * re-decorates the header title. An optional PropertyStore, set with setStore before attach,
 * supplies and records the state under keyPrefix + ".collapsed". Children are found by searching
 * for the header's current position in the form, so they must sit contiguously right after it.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import shared.onyx.util.CollectionUtils;
import shared.onyx.util.DynamicArray;

public class CollapsibleGroup
{
	private Form list;
	private PropertyStore store;
	private String keyPrefix;
	private boolean expanded = true;
	private DynamicArray<Item> children = new DynamicArray<>();

	private String title;
	private ActivatableItem header;

	protected CollapsibleGroup(String title, Item[] children, boolean expanded)
	{
		this.expanded = expanded;
		this.children = CollectionUtils.fromArray(children);
		this.title = title;

		// expanded and title are assigned first because createHeader decorates the title using
		// both.
		this.header = createHeader(new Runnable()
		{
			public void run()
			{
				// The flag is flipped before refresh, because refresh reads it to decide whether
				// to remove or insert.
				CollapsibleGroup.this.expanded = !CollapsibleGroup.this.expanded;
				refresh();
				persistState(CollapsibleGroup.this.expanded);
			}
		});
	}

	public CollapsibleGroup(String title, Item[] children)
	{
		this(title, children, true);
	}

	public void setStore(String id, PropertyStore propertyStore)
	{
		keyPrefix = id;
		store = propertyStore;
	}

	/**
	 * Children are in the form exactly when expanded is false, so callers must set the flag before
	 * calling this.
	 */
	private void refresh()
	{
		if(expanded)
		{
			removeChildren();
		}
		else
		{
			insertChildren();
		}
	}

	public void setExpanded(boolean expand)
	{
		if (expanded != expand)
		{
			expanded = expand;
			// Before attach there is no list, so only the flag, the header title and the stored
			// state change.
			if(list != null)
			{
				refresh();
			}
			header.setText(decorate(title));
			persistState(expanded);
		}
	}

	public void attach(Form list)
	{
		if (store != null)
		{
			// A stored "true" sets the flag false, and any other stored value sets it true; a
			// missing key keeps the constructor's value.
			String state = store.getValue(keyPrefix + ".collapsed");
			if (state != null)
			{
				expanded = !"true".equals(state);
			}
		}

		this.list = list;
		this.list.append(header);

		if (!expanded)
		{
			insertChildren();
			
			header.setText(decorate(title));
		}
	}

	public void setTitle(String text)
	{
		title = text;
		
		if(header != null)
		{
			header.setText(decorate(title));
		}
	}

	public void clear()
	{
		if(!expanded)
		{
			removeChildren();
		}
		children.clear();
	}

	public void addChild(Item child)
	{
		if(!expanded)
		{
			if(list != null)
			{
				// A new child goes after the existing ones, at header index + 1 + current size;
				// for example, with the header at 2 and 3 children shown, it is inserted at 6. It
				// is appended to children afterwards, so size counts only the earlier children.
				int index = indexOfChild(list, header);
				if(index >= 0)
				{
					index++;
					
					list.insert(index + children.size(), child);
				}
			}
		}
		
		children.append(child);
	}

	protected void persistState(boolean expanded)
	{
		if (store != null)
		{
			store.setValue(keyPrefix + ".collapsed", !expanded ? "true" : "false");
		}
	}

	private int indexOfChild(Form list, Item child)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (child == list.get(i))
			{
				return i;
			}
		}
		return -1;
	}

	private void insertChildren()
	{
		if(list == null)
		{
			return;
		}
		
		int index = indexOfChild(list, header);
		if (index < 0)
		{
			return;
		}
		for (int i = 0; i < children.size(); i++)
		{
			Item child = children.get(i);
			list.insert(index + 1 + i, child);
		}
	}

	private void removeChildren()
	{
		if(list == null)
		{
			return;
		}
		
		int index = indexOfChild(list, header);
		if (index < 0)
		{
			return;
		}
		for (int i = 0; i < children.size(); i++)
		{
			// Each delete shifts the next child into index + 1, so the same slot is deleted
			// children.size() times.
			list.delete(index + 1);
		}
	}

	private String decorate(String text)
	{
		if(expanded)
			return "> " + text;
		
		return "< " + text;
	}

	private ActivatableItem createHeader(final Runnable action)
	{
		ActivatableItem h = new ActivatableItem(decorate(title))
		{
			@Override
			protected void onActivate()
			{
				action.run();
				
				// Re-decorated after run, so the marker reflects the already flipped flag.
				setText(decorate(title));
			}
		};

		h.c(0);
		h.setLinkStyle();
		
		return h;
	}
}
