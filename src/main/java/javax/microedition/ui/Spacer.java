package javax.microedition.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

/**
 * Either an empty spacer of fixed minimum size or a centred text banner.
 */
public class Spacer extends FormItem {

	private View view;
	private int topMargin;

	public Spacer(int width, int height) {
		view = new View(MIDlet.a());
		view.setMinimumHeight(height);
		view.setMinimumWidth(width);
	}

	/**
	 * The default top margin is MIDlet.a(6).
	 */
	public Spacer(String text) {
		this(text, MIDlet.dpToPx(6));
	}

	public Spacer(String text, int margin) {
		view = new TextView(MIDlet.a());
		topMargin = margin;
		setLabel(text);
	}

	@Override
	public void setLabel(String text) {
		TextView textView = ((TextView) view);
		textView.setText(text);
		textView.setBackgroundColor(0xf2144283);
		textView.setTextColor(-1);
		textView.setGravity(Gravity.CENTER);

		ViewGroup.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		((LinearLayout.LayoutParams) params).setMargins(0, topMargin, 0, 0);
		// Full width and wrapped height, with the margin only above the text.
		textView.setLayoutParams(params);
		textView.setLineSpacing(1.0f, 1.2f);
		textView.setFocusable(false);
	}

	@Override
	public View getView() {
		return view;
	}
}
