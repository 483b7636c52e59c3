/*
 * Shows the current choice as a row made of a clickable label and an icon, and lets the user pick
 * another option on a full-screen list. The constructor builds the row and applies the first
 * option without notifying. Activating the label calls openPicker, which builds an ItemContainer
 * from the options and makes it the current displayable. Any command on that screen restores the
 * previous displayable; a valid choice then goes through select, which calls onSelectionChanged
 * with the prior choice. Labeler, icon and hint providers are optional; without them, toString, no
 * icon and no hint are used.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Image;
import javax.microedition.ui.IconLabelItem;
import javax.microedition.ui.Item;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.DisplayController;
import javax.microedition.ui.Displayable;
import javax.microedition.midlet.MIDlet;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.lang.StringTable;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.Transformer;

public class OptionPicker
{
	private static final Command selectCommand = new Command("#1", 4, 1);
	private static final Command cancelCommand = new Command(StringTable.back, 2, 2);

	private Object selected;

	private String title;
	private Transformer<Object, String> labeler;
	private Transformer<Object, Image> iconProvider;
	private Transformer<Object, String> hintProvider;
	private DynamicArray<Object> options;

	private IconLabelItem flags;
	private ActivatableItem pickerItem;
	private ButtonRow menu;

	public OptionPicker(String label, DynamicArray<Object> options, Transformer<Object, String> labeler,
			Transformer<Object, Image> iconProvider, Transformer<Object, String> hintProvider)
	{
		this.title = label;
		this.labeler = labeler;
		this.iconProvider = iconProvider;
		this.hintProvider = hintProvider;
		this.options = options;

		this.flags = new IconLabelItem(null, null, 0, null);

		this.pickerItem = new ActivatableItem("")
		{
			@Override
			protected void onActivate()
			{
				openPicker();
			}
		};

		menu = new ButtonRow(
				new RowCell[] { new RowCell(pickerItem, 99), new RowCell(flags, 1) });

		// The initial choice is options.get(0); notify is false, so onSelectionChanged does not
		// fire during construction.
		applySelection(options.get(0), false);
	}

	public Object getSelected()
	{
		return selected;
	}

	public void select(Object item)
	{
		applySelection(item, true);
	}

	private void applySelection(Object item, boolean notify)
	{
		// The old value is captured before selected is overwritten, so the hook receives what was
		// shown before.
		Object previous = selected;

		// Without a labeler a null item throws NullPointerException here.
		String label = labeler != null ? labeler.apply(item) : item.toString();
		Image bitmap = iconProvider != null ? iconProvider.apply(item) : null;

		pickerItem.setText2(label);
		flags.setImage(bitmap);

		this.selected = item;

		if (notify)
		{
			onSelectionChanged(previous);
		}
	}

	public Item getMenu()
	{
		return menu;
	}

	private ItemContainer buildItems(DynamicArray<Object> options)
	{
		ItemContainer items = new ItemContainer(this.title, 3);

		for (Object item : options)
		{
			String label = labeler != null ? labeler.apply(item) : item.toString();
			Image bitmap = iconProvider != null ? iconProvider.apply(item) : null;
			String hint = hintProvider != null ? hintProvider.apply(item) : null;

			// One ListItem is appended per option, in order, so a screen index equals an option
			// index, which the listener relies on when mapping back.
			items.addItem2(new ListItem(label, bitmap, hint, -1, false, true));
		}

		return items;
	}

	private void openPicker()
	{
		// The current screen is captured before switching, so the listener can return to it.
		final Displayable current = DisplayController.getInstance((MIDlet) null).getCurrentDisplayable();

		final ItemContainer menuScreen = buildItems(options);

		menuScreen.setSelectCommand(selectCommand);
		menuScreen.addCommand(cancelCommand);
		menuScreen.setCommandListener(new CommandListener()
		{
			public void commandAction(Command target, Displayable ref)
			{
				// The previous screen is restored before the command is checked, so cancel only
				// has to return.
				DisplayController.getInstance((MIDlet) null).setCurrentDisplayable(current);

				if (target == cancelCommand)
				{
					return;
				}

				int index = menuScreen.getSelectedIndex();
				// The bounds check drops the case of no selection (-1) and any index beyond the
				// options.
				if (index >= 0 && index < options.size())
				{
					select(options.get(index));
				}
			}
		});

		DisplayController.getInstance((MIDlet) null).setCurrentDisplayable(menuScreen);
	}

	public void setPickerEnabled(boolean value)
	{
		pickerItem.setEnabled(value);
	}

	protected void onSelectionChanged(Object previous)
	{
	}
}
