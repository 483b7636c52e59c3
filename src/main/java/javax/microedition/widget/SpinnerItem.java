/*
 * A choice item shown as a drop-down Spinner whose entries live in an ItemAdapter. The selection
 * is mirrored in selectedIndex, which getSelectedIndex and isSelected read. setSelectedIndex sets
 * it before posting the actual spinner change, so the selection listener can tell user picks from
 * echoes of its own calls. A long press opens the item's popup menu when one is set.
 */
package javax.microedition.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.Image;
import javax.microedition.ui.ComboArrow;
import javax.microedition.ui.ItemAdapter;
import javax.microedition.ui.ItemMenu;
import javax.microedition.ui.Choice;
import javax.microedition.ui.ViewItem;

public class SpinnerItem extends ViewItem<Spinner> implements
		Choice {
	/**
	 * Starts at 0, so getSelectedIndex gives 0 even before any entry exists.
	 */
	private int selectedIndex;

	public SpinnerItem(String label) {
		super(label);

		Spinner spinner = new Spinner(MIDlet.a());
		spinner.setBackgroundDrawable(ComboArrow.comboBackground(true));
		
		spinner.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> view, View selected, int index,
					long id) {

				// Only real changes notify. The spinner's initial selection of entry 0, and the
				// echo of a setSelectedIndex call, match selectedIndex and are skipped.
				if (index != selectedIndex) {
					selectedIndex = index;
					notifyStateChanged();
				}

			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		spinner.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View view) {

				ItemMenu m = getPopupMenu();

				if (m != null) {
					m.setAnchor(view);
					m.show();
				}

				// The long press is consumed even when there is no popup menu.
				return true;
			}
		});

		// Assigned here rather than at the declaration. The declaration's null initializer runs
		// before this constructor body, so it does not undo this assignment.
		adapter = new ItemAdapter(spinner.getContext(),spinner);
		adapter.setTextColor(0xff144283);
		spinner.setAdapter(adapter);
		
		if(spinner.getBackground() != null)
			spinner.getBackground().setAlpha(0xd9);
		
		spinner.setMinimumHeight(MIDlet.dpToPx(36));

		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f));
		setContentView(spinner);
	}

	@Override
	protected View getClickView() {
		return null;
	}


	private ItemAdapter adapter = null;
	
	@Override
	public int append(String text, Image image) {
		return adapter.append(text, image);
	}

	@Override
	public int appendWithSubText(String text, String label, Image image) {
		// The sub text is dropped; only the text and image reach the adapter.
		return adapter.append(text, image);
	}

	@Override
	public void deleteAll() {
		adapter.clear();
		// Back to 0, the same starting value the constructor leaves.
		selectedIndex = 0;
	}

	

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getContentView().setEnabled(enabled);
		// The background is rebuilt from the enabled flag, the same way the constructor builds it
		// with true.
		getContentView().setBackgroundDrawable(ComboArrow.comboBackground(enabled));
	}

	@Override
	public int size() {
		return adapter.items.size();
	}

	@Override
	public String getString(int index) {

		return adapter.items.get(index).getName();
	}

	@Override
	public void set(int index, String text, Image image) {
		adapter.set(index, text, image);
	}

	@Override
	public int getSelectedIndex() {
		return selectedIndex;
	}

	@Override
	public boolean isSelected(int index) {
		return selectedIndex==index;
	}

	@Override
	public void setSelectedIndex(final int index, boolean flag) {

		// Stored before posting so the listener sees the same index when the selection lands, and
		// does not notify. A false flag leaves the selection alone.
		if (!flag)
			return;
		selectedIndex = index;

		// the spinner selection is applied on the UI thread
		getContentView().post(new Runnable() {

			@Override
			public void run() {
				// Reads the field when the post runs, so if several calls are posted, each run
				// applies the last stored index.
				getContentView().setSelection(selectedIndex);
			}
		});
	}
	@Override
	public String toString() {
		return getLabel();
	}
}
