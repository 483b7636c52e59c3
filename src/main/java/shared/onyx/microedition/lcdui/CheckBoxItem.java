/*
 * A ChoiceGroup with a single entry at index 0 that acts as a checkbox and carries an arbitrary
 * data object. Every constructor funnels into the four-argument one, which registers the item as
 * its own state listener so that a toggle calls onToggle and then onCheckedChanged.
 */
package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.ChoiceGroup;

public class CheckBoxItem extends ChoiceGroup implements ItemStateListener
{
	public Object data;

	public CheckBoxItem(String text)
	{
		this(text, (Object) null);
	}

	public CheckBoxItem(String text, boolean checked)
	{
		this(text, (Object) null);

		setChecked(checked);
	}

	public CheckBoxItem(String text, Object data)
	{
		this(text, data, false);
	}

	public CheckBoxItem(String text, Object data, boolean selectInline)
	{
		super("", 2, true, selectInline);
		// This sole entry sits at index 0, which setChecked and isChecked address directly.
		append(text, null);
		
		this.data = data;

		setItemStateListener((ItemStateListener) this);
	}

	public void setChecked(boolean checked)
	{
		setSelectedIndex(0, checked);
	}

	public boolean isChecked()
	{
		return isSelected(0);
	}

	@Override
	public void itemStateChanged(Item model)
	{
		if (model == this)
		{
			onToggle();
			// onToggle runs first; onCheckedChanged then receives the state read after the change.
			onCheckedChanged(isChecked());
		}
	}

	protected void onCheckedChanged(boolean checked)
	{
	}

	protected void onToggle()
	{
	}
}
