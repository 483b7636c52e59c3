/*
 * A choice item whose entries are radio buttons placed directly in a RadioGroup, which becomes the
 * container that ChoiceItem fills; entries are never labelled rows. A listener on the group
 * reports each checked change through notifyStateChanged.
 */
package javax.microedition.widget;

import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

public class RadioItem extends ChoiceItem {

	public RadioItem(String label) {
		super(label, createGroup());

		// The cast holds because createGroup always returns a RadioGroup.
		RadioGroup g = (RadioGroup) getContentView();

		g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				notifyStateChanged();
			}
		});
	}

	private static ViewGroup createGroup() {
		RadioGroup g = new RadioGroup(MIDlet.a());
		g.setLayoutParams(new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));

		return g;
	}

	@Override
	protected TextView createView() {
		RadioButton rb = new RadioButton(MIDlet.a());
		rb.setButtonDrawable(onyx.app.R.drawable.custom_radio);
		rb.setLayoutParams(new RadioGroup.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return rb;
	}
}
