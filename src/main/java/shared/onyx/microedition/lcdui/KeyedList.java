/*
 * A ChoiceGroup that shows each entry by a text key but maps it back to the object that produced
 * it. add appends the key (a Labeled item's label, otherwise toString, or empty text for null) and
 * records the object under the returned index for getSelectedItem and select.
 */
package shared.onyx.microedition.lcdui;

import java.util.Enumeration;
import java.util.Hashtable;
import javax.microedition.ui.ChoiceGroup;
import shared.onyx.util.Labeled;
import shared.onyx.util.ObjectList;

public class KeyedList extends ChoiceGroup
{
	private Hashtable<Integer, Object> itemsByIndex = new Hashtable<>();

	public KeyedList(String text)
	{
		super(text, 4);
	}

	public KeyedList(String text, ObjectList<Object> values)
	{
		super(text, 4);

		for (Object value : values)
		{
			add(value);
		}
	}

	public KeyedList(String text, Object[] items)
	{
		super(text, 4);

		for (Object value : items)
		{
			add(value);
		}
	}

	public void add(Object item)
	{
		String key = keyOf(item);
		int itemAt = append(key, null);

		// A null item still gets an empty visible entry but no table entry, so selecting that
		// entry makes getSelectedItem return null.
		if (item != null)
		{
			itemsByIndex.put(itemAt, item);
		}
	}

	private String keyOf(Object item)
	{
		if (item == null)
		{
			return "";
		}
		else if (item instanceof Labeled)
		{
			return ((Labeled) item).getLabel();
		}

		return item.toString();
	}

	public Object getSelectedItem()
	{
		int selected = getSelectedIndex();

		Object k = itemsByIndex.get(selected);
		return k;
	}

	public void select(Object item)
	{
		if (item == null)
		{
			return;
		}

		Enumeration<Integer> enumerable = itemsByIndex.keys();
		while (enumerable.hasMoreElements())
		{
			Integer i = enumerable.nextElement();
			Object value = itemsByIndex.get(i);

			// Matching is by identity, not equals; if one object was added twice, whichever index
			// the Hashtable enumeration yields first gets selected.
			if (value == item)
			{
				setSelectedIndex(i.intValue(), true);

				break;
			}
		}
	}
}
