/*
 * Base for option lists in which each entry is a button view added as a child of one ViewGroup
 * container, with the button supplied by the subclass through createView. The Choice methods
 * address entries by the container's child index and find the CompoundButton inside each child to
 * read or set its checked state. Sub labels are added as extra children, so size and indices count
 * them too.
 */
package javax.microedition.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.Image;
import javax.microedition.ui.Choice;
import javax.microedition.ui.ViewItem;

import onyx.microedition.lcdui.MatchMode;
import onyx.microedition.lcdui.RowBuilder;
import onyx.microedition.lcdui.ViewUtils;

public abstract class ChoiceItem extends ViewItem<ViewGroup> implements
		Choice {
	
	/**
	 * Holds the most recently created button; enabled state is read from this one.
	 */
	private TextView 	label = null;
	
	protected boolean labelled;

	ChoiceItem(String label,ViewGroup v) {
		this(label,v,false);
	}
	
	ChoiceItem(String label,ViewGroup v,boolean labelled) {
		super(label);

		setContentView(v);
		
		this.labelled = labelled;
	}

	@Override
	public int append(String text, Image image) {
		return appendWithSubText(text, null, image);
	}

	@Override
	public int appendWithSubText(String text, String label, Image image) {
		
		TextView v = createView();
		v.setTextColor(0xf0053868);
		
		this.label = v;
	
		if(labelled) {
			// text and button share one row
			RowBuilder builder = new RowBuilder();
			
			builder.addItem(ViewUtils.createTextView(text), 99);
			builder.addItem(v,1);

			getContentView().addView(builder.getRow());
		} else {
			v.setText(text);
			getContentView().addView(v);
		}

		// Here label is the sub-text parameter, which shadows the field; the field is reached only
		// as this.label. The sub label adds one child, which the return value allows for: with two
		// children before the call, a sub label brings the count to four and the returned entry
		// index is 2.
		if (label != null) {
			TextView t = new TextView(MIDlet.a());
			t.setTextColor(0xf0053868);

			t.setText(label);

			getContentView().addView(t);
		}

		// Index of the entry's own child, before the sub label when one was given.
		return getContentView().getChildCount() - (label != null ? 2 : 1);

	}
	
	@Override
	public void deleteAll() {
		getContentView().removeAllViews();
	}

	@Override
	public void setEnabled(boolean enabled) {
		
		if(label!=null)
			label.setEnabled(enabled);
		// Every child is searched for a CompoundButton, so all buttons change, not only the one
		// held in this.label.
		for (int k = 0; k < getContentView().getChildCount(); k++) {
			CompoundButton c = findCheckBox(getContentView().getChildAt(k));
			if (c != null)
				c.setEnabled(enabled);
		}
	}

	@Override
	public boolean isEnabled() {
		
		// Reads only the most recently created button, and gives false while no entry has been
		// appended.
		if(label!=null)
			return label.isEnabled();
		
		return false;
	}

	protected abstract TextView createView();

	private CompoundButton findCheckBox(View v) {
		return ViewUtils.findView(v, CompoundButton.class, MatchMode.NOT_EXACT);
	}

	@Override
	public int size() {
		return getContentView().getChildCount();
	}

	@Override
	public String getString(int index) {
		TextView t = ViewUtils.findView(getContentView().getChildAt(index),
				TextView.class, MatchMode.PREFER_EXACT);

		// Gives an empty string when the child holds no TextView; the concatenation turns the
		// CharSequence into a String.
		if (t != null) {
			return "" + t.getText();
		}

		return "";
	}

	@Override
	public void set(int index, String text, Image image) {
		TextView t = ViewUtils.findView(getContentView().getChildAt(index),
				TextView.class, MatchMode.PREFER_EXACT);

		if (t != null) {
			t.setText(text);
		}
	}

	@Override
	public int getSelectedIndex() {

		ViewGroup viewGroup = getContentView();

		// Returns the first checked child's index, or -1 when none is checked; check boxes allow
		// several checked entries, and only the lowest index is reported.
		for (int k = 0; k < viewGroup.getChildCount(); k++) {
			CompoundButton c = findCheckBox(viewGroup.getChildAt(k));

			if (c != null) {
				if (c.isChecked()) {
					return k;
				}
			}
		}

		return -1;
	}

	@Override
	public boolean isSelected(int index) {
		
		ViewGroup v = getContentView();

		if (index < v.getChildCount()) {
			CompoundButton c = findCheckBox(v.getChildAt(index));

			if (c != null) {
				return c.isChecked();
			}
		}

		return false;
	}

	@Override
	public void setSelectedIndex(int index, boolean flag) {
		ViewGroup g = getContentView();

		// Indices at or past the child count are ignored rather than thrown.
		if (g != null && g.getChildCount() > index) {
			CompoundButton c = findCheckBox(g.getChildAt(index));

			if (c != null) {
				c.setChecked(flag);
			}
		}
	}

	
}
