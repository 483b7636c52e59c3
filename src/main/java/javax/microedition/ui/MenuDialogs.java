/*
 * Fills an AlertDialog's positive and negative buttons from a list of Commands. filterAndSort
 * keeps the commands whose primary group passes the hidden and shown filters, ordered by secondary
 * value from high to low. showButtons takes the group-1 commands, puts them on up to two buttons
 * and, when more remain, turns the last button into "more" and returns the leftovers. Clicks reach
 * the listener with their command, or with null for "more".
 */
package javax.microedition.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;

import java.util.Vector;

import shared.onyx.lang.StringTable;
import shared.onyx.util.Comparer;
import shared.onyx.util.DynamicArray;

public final class MenuDialogs
{
	public static DynamicArray<Command> filterAndSort(Vector<Command> entries, int[] hiddenGroups, int[] shownGroups)
	{
		DynamicArray<Command> result = new DynamicArray<Command>();

		for (Command entry : entries)
		{
			// A null hiddenGroups hides nothing; a null shownGroups allows every group.
			if (!containsValue(hiddenGroups, entry.getPrimary()) && (shownGroups == null || containsValue(shownGroups, entry.getPrimary())))
				result.add(entry);
		}

		result.sort(new Comparer()
		{
			@Override
			public int compare(Object obj1, Object obj2)
			{
				Command e1 = (Command) obj1;
				Command e2 = (Command) obj2;
				// Sorts in descending order of secondary value: 1, 5, 3 becomes 5, 3, 1.
				return e2.getSecondary() - e1.getSecondary();
			}
		});

		return result;
	}

	public static Vector<Command> showButtons(AlertDialog dialog, Vector<Command> entries, Command alternateEntry, final CommandListener listener)
	{
		// Only primary group 1 is offered as buttons; alternateEntry is used only when that leaves
		// nothing.
		DynamicArray<Command> newEntryList = filterAndSort(entries, null, new int[]{1});

		if (newEntryList.size() == 0 && alternateEntry != null)
			newEntryList.add(alternateEntry);

		if (newEntryList.size() > 0)
		{
			// Placeholder buttons; their labels and listeners are replaced below
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, "NotUsed", (DialogInterface.OnClickListener)null);
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, "NotUsed", (DialogInterface.OnClickListener)null);
		}

		// Either button may be null, so every use checks for null.
		final Button[] buttons = new Button[]{dialog.getButton(DialogInterface.BUTTON_POSITIVE), dialog.getButton(DialogInterface.BUTTON_NEGATIVE)};

		for (Button button : buttons)
		{
			if (button != null)
				button.setVisibility(View.INVISIBLE);
		}

		int buttonCount = buttons.length;
		final Vector<Command> hiddenMenuItems = new Vector<Command>();

		// Example: three entries and two buttons use one button, and entries two and three are
		// returned behind "more"; with two entries both buttons are used and the returned list is
		// empty.
		int buttonsUsed = newEntryList.size() <= buttonCount ? newEntryList.size() : buttonCount - 1;

		for (int i=0; i< buttonsUsed; i++)
		{
			final Command entry = newEntryList.itemAt(i);
			setupButton(buttons[i], entry.getLabel(), new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						listener.commandAction(entry, null);
					}
				});
		}

		if (buttonsUsed < newEntryList.size())
		{
			for (int i=buttonsUsed; i<newEntryList.size(); i++)
				hiddenMenuItems.add(newEntryList.elementAt(i));

			setupButton(buttons[buttonCount - 1], StringTable.more, new Button.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						// A null command marks the "more" press.
						listener.commandAction((Command)null, null);
					}
				});
		}

		return hiddenMenuItems;
	}

	private static void setupButton(Button button, String label, Button.OnClickListener listener)
	{
		if (button != null)
		{
			button.setVisibility(View.VISIBLE);
			button.setText(label);
			button.setOnClickListener(listener);
		}
	}

	/**
	 * A null array contains nothing.
	 */
	private static boolean containsValue(int[] array, int value)
	{
		if (array != null)
		{
			for (int i : array)
			{
				if (i == value)
					return true;
			}
		}

		return false;
	}
}
