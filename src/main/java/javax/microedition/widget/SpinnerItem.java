package javax.microedition.widget;

import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;

import javax.microedition.midlet.MIDlet;
import javax.microedition.ui.ah;
import javax.microedition.ui.ComboArrow;
import javax.microedition.ui.ItemAdapter;
import javax.microedition.ui.ItemMenu;
import javax.microedition.ui.ItemStore;
import javax.microedition.ui.ViewItem;

/**
 * A drop-down choice; selectedIndex mirrors the spinner's selection and starts at 0.
 */
public class SpinnerItem extends ViewItem<Spinner> implements
		ItemStore {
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
				// echo of a setFlag call, match selectedIndex and are skipped.
				if (index != selectedIndex) {
					selectedIndex = index;
					notifyChanged();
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

				// Returns true even with no menu, so the long press is always consumed.
				return true;
			}
		});

		adapter = new ItemAdapter(spinner.getContext(),spinner);
		adapter.setTextColor(0xff144283);
		spinner.setAdapter(adapter);
		
		if(spinner.getBackground() != null)
			spinner.getBackground().setAlpha(0xd9);
		
		spinner.setMinimumHeight(MIDlet.a(36));

		spinner.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1f));
		setContentView(spinner);
	}

	@Override
	protected View getBackingView() {
		return null;
	}


	/**
	 * Field initializers run before the constructor body, so this null never overwrites the
	 * adapter assigned there.
	 */
	private ItemAdapter adapter = null;
	
	@Override
	public int add(String text, ah image) {
		return adapter.addText(text, image);
	}

	/**
	 * Entries show text and image only; the label argument is not passed on.
	 */
	@Override
	public int add(String text, String label, ah image) {
		return adapter.addText(text, image);
	}

	@Override
	public void clear() {
		adapter.clear();
	}

	

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		getContentView().setEnabled(enabled);
		getContentView().setBackgroundDrawable(ComboArrow.comboBackground(enabled));
	}

	@Override
	public int getCapacity() {
		return adapter.items.size();
	}

	@Override
	public String getText2(int index) {

		return adapter.items.get(index).getText();
	}

	@Override
	public void insert(int index, String text, ah image) {
		adapter.updateText(index, text, image);
	}

	@Override
	public int getSize() {
		return selectedIndex;
	}

	@Override
	public boolean isSet(int index) {
		return selectedIndex==index;
	}

	@Override
	public void setFlag(final int index, boolean flag) {

		// Stored before posting so the listener sees the same index when the selection lands, and
		// does not notify. Any call selects index, whatever flag is.
		selectedIndex = index;

		// the spinner selection is applied on the UI thread
		getContentView().post(new Runnable() {

			@Override
			public void run() {
				getContentView().setSelection(selectedIndex);
			}
		});
	}
	@Override
	public String toString() {
		return getLabel();
	}
}
