/*
 * Builds one full-width horizontal LinearLayout row by appending views in call order. addItem
 * returns the builder for chaining, and getRow hands out the row.
 */
package onyx.microedition.lcdui;

import android.view.View;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

public class RowBuilder {

	private LinearLayout row = new LinearLayout(MIDlet.a());
	private boolean first = true;

	public RowBuilder() {
		row.setOrientation(LinearLayout.HORIZONTAL);
		row.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));
	}

	public RowBuilder addItem(View item, int alignment) {
		// The alignment argument serves as the layout weight. Every item except the first gets a
		// 2dp left gap.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, alignment);
		lp.leftMargin = MIDlet.dpToPx(first ? 0 : 2);
		item.setLayoutParams(lp);
		row.addView(item);
		first = false;
		return this;
	}

	public LinearLayout getRow() {
		return row;
	}

}
