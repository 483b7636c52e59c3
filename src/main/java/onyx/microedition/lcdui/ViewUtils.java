/*
 * Static helpers for Android views: a depth-first search of a view tree by class, and factories
 * for a single-line ellipsized TextView and a styled ItemButton.
 */
package onyx.microedition.lcdui;

import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.ui.Item;
import javax.microedition.midlet.MIDlet;

import onyx.app.R;

public final class ViewUtils {

	@SuppressWarnings("unchecked")
	public static <T> T findView(View root, Class<T> klass, MatchMode matchMode) {
		// EXACT and PREFER_EXACT first search for the exact class only. PREFER_EXACT then runs a
		// second pass that also accepts subclasses, and NOT_EXACT runs only that kind of pass.
		Object result = findViewRecursive(root, klass, matchMode != MatchMode.NOT_EXACT);
		if (result == null && matchMode == MatchMode.PREFER_EXACT) return findViewRecursive(root, klass, false);
		return (T) result;
	}

	@SuppressWarnings("unchecked")
	private static <T> T findViewRecursive(View root, Class<T> klass, boolean preferExactMatch) {
		if (root == null || klass == null) return null;

		// The search is pre-order: the root is tested before its children, and the first match in
		// child order wins.
		if (klass == root.getClass()) return (T) root;
		if (!preferExactMatch) {
			if (klass.isAssignableFrom(root.getClass())) return (T) root;
		}

		if (root instanceof ViewGroup) {
			ViewGroup v;
			v = (ViewGroup) root;
			for (int i = 0; i < v.getChildCount(); i++) {
				Object result = findViewRecursive(v.getChildAt(i), klass, preferExactMatch);
				if (result != null) return (T) result;
			} 
		}
		return null;
	}

	public static TextView createTextView(String text) {
		TextView v = new TextView(MIDlet.a());
		v.setSingleLine(true);
		v.setEllipsize(TextUtils.TruncateAt.END);
		if (text != null) v.setText(text);
		v.setTextColor(0xF0053868);
		return v;
	}

	public static javax.microedition.ui.ItemButton createButton(String text, Item model) {
		javax.microedition.ui.ItemButton b = new javax.microedition.ui.ItemButton(model);
		// Jelly Bean and later get a fixed 36dp height, and older versions fill the parent. The
		// left margin of 2 is in raw pixels.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? 
						MIDlet.dpToPx(36) : LinearLayout.LayoutParams.MATCH_PARENT);
		lp.setMargins(2, 0, 0, 0);
		b.setLayoutParams(lp);
		if (text != null) b.setText(text);
		b.setBackgroundResource(R.drawable.custom_button);
		b.setTextColor(0xFFffffff);
		return b;
	}

}
