/*
 * A choice item whose entries are check boxes; a change to any box is reported through
 * notifyStateChanged. The padded flag picks the container and, through ChoiceItem, whether each
 * entry is built as a text-and-button row.
 */
package javax.microedition.widget;

import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.CheckMark;

public class CheckBoxItem extends ChoiceItem {

	public CheckBoxItem(String label, boolean padded) {
		super(label, createContainer(padded), padded);
	}

	private static ViewGroup createContainer(boolean padded) {

		// Both containers fill the width with layout weight 1 and 4 dp of top padding; only the
		// padded one is a RelativeLayout, while the other stacks children vertically.
		if (padded) {
			RelativeLayout l = new RelativeLayout(MIDlet.a());
			l.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			l.setPadding(0, MIDlet.dpToPx(4), 0, 0);

			return l;
		} else {
			LinearLayout l = new LinearLayout(MIDlet.a());
			l.setOrientation(LinearLayout.VERTICAL);
			l.setLayoutParams(new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
			l.setPadding(0, MIDlet.dpToPx(4), 0, 0);

			return l;
		}
	}

	@Override
	protected TextView createView() {
		CheckBox c = new CheckBox(MIDlet.a());
		c.setButtonDrawable(CheckMark.checkboxBackground());
		c.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton button, boolean checked) {
				notifyStateChanged();
			}
		});

		return c;

	}
}
