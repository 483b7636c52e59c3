package shared.onyx.microedition.lcdui;

import javax.microedition.ui.ChoiceGroup;

public class ListUtils
{
	/**
	 * Returns the first index whose entry equals value, or -1 if none does.
	 */
	public static int indexOf(ChoiceGroup list, String value)
	{
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			if (list.getString(i).equals(value))
			{
				return i;
			}
		}
		return -1;
	}
}
