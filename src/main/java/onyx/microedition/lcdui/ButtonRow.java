package onyx.microedition.lcdui;

import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.FormItem;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.RowCell;

public class ButtonRow extends FormItem {
	
	/**
	 * Field initializers run before the constructor body, so rowLayout already exists when it is
	 * configured. An overriding createRowLayout runs before the subclass's own fields are set.
	 */
	private LinearLayout rowLayout = createRowLayout();
	public RowCell[] items;

	public void accept(Form v) {
		v.append(this);
	}

	public static ButtonRow of(RowCell... cells) {
		return new ButtonRow(cells);
	}

	/**
	 * A row of the given items, all of the same width.
	 */
	public static ButtonRow of(Item... items) {
		RowCell[] cells = new RowCell[items.length];
		for (int i = 0; i < items.length; i++) {
			cells[i] = new RowCell(items[i], 1);
		}
		return new ButtonRow(cells);
	}
	
	public ButtonRow(RowCell[] items) {
		// A null cell is a slot with nothing in it (MapListScreen's load button without a record).
		this.items = items = java.util.Arrays.stream(items).filter(java.util.Objects::nonNull).toArray(RowCell[]::new);
		
		rowLayout.setOrientation(LinearLayout.HORIZONTAL);
		rowLayout.setLayoutParams(new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.f));

		// Each cell's getView() must return a View. The weight comes from
		// the cell; only the first cell gets no left margin.
		for (int i = 0; i < items.length; i++) {
			RowCell c = items[i];
			View v = c.item.getView();
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, c.weight);
			lp.leftMargin = MIDlet.dpToPx(i == 0 ? 0 : 2);
			lp.gravity = gravityFor(c);
			v.setLayoutParams(lp);
			rowLayout.addView(v);
		}
	}
	
	protected LinearLayout createRowLayout() {
		return new LinearLayout(MIDlet.a());
	}

	private int gravityFor(RowCell c) {
		// alignment 1 is bottom, 2 is top, anything else is centered vertically
		int gravity = Gravity.CENTER_VERTICAL;
		if (c.alignment == 1) gravity = Gravity.BOTTOM;
		else if (c.alignment == 2) gravity = Gravity.TOP;
		return gravity;
	}

	/**
	 * The row handles the pass first, then forwards it to every cell in order.
	 */
	@Override
	public void setItemStateListener(ItemStateListener pass) {
		super.setItemStateListener(pass);
		for (int i = 0; i < items.length; i++) {
			items[i].item.setItemStateListener(pass);
		}

	}

	@Override
	public View getView() {
		return rowLayout;
	}

	/**
	 * The visitor is applied to the row first, then to each cell in order.
	 */
	@Override
	public void bindHandler(Form v) {
		super.bindHandler(v);
		RowCell[] items = this.items;
		for (RowCell item : items) {
			item.item.bindHandler(v);
		}
	}

}
