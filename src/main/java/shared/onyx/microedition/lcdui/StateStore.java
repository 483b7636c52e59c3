package shared.onyx.microedition.lcdui;

import javax.microedition.ui.ChoiceGroup;

import fendelor.store.PropertyManager;

/**
 * Keeps which entries of choice items (javax.microedition.ui.ChoiceGroup, check boxes included) are
 * selected under one property key. Each choice item is stored as one '1' or '0' per entry, items
 * separated by ','; any other item takes an empty slot. Example: a checked and an unchecked check
 * box give "1,0".
 */
public class StateStore
{
	public static void save(String key, Object[] items)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < items.length; i++)
		{
			if (i > 0)
			{
				sb.append(',');
			}
			if (items[i] instanceof ChoiceGroup)
			{
				ChoiceGroup choice = (ChoiceGroup) items[i];
				for (int j = 0; j < choice.size(); j++)
				{
					sb.append(choice.isSelected(j) ? '1' : '0');
				}
			}
		}
		PropertyManager.getInstance().setValue(key, sb.toString());
	}

	/**
	 * Returns false and changes nothing when nothing is stored under key. Otherwise the stored
	 * flags are set on the items in order; entries beyond the stored flags, and flags beyond the
	 * entries, are left alone.
	 */
	public static boolean load(String key, Object[] items)
	{
		String state = PropertyManager.getInstance().getValue(key);
		if (state == null)
		{
			return false;
		}

		String[] slots = state.split(",", -1);
		for (int i = 0; i < items.length && i < slots.length; i++)
		{
			if (items[i] instanceof ChoiceGroup)
			{
				ChoiceGroup choice = (ChoiceGroup) items[i];
				String flags = slots[i];
				for (int j = 0; j < choice.size() && j < flags.length(); j++)
				{
					choice.setSelectedIndex(j, flags.charAt(j) == '1');
				}
			}
		}
		return true;
	}
}
