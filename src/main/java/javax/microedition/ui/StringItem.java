package javax.microedition.ui;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

import onyx.app.R;

/**
 * Labelled text shown as a link or, with style 2, as a button.
 */
public class StringItem extends ViewItem<TextView> {
    private int itemStyle;

    public StringItem(String label, String text) {
        this(label, text, 0);
    }

    public void setLinkStyle() {
        getContentView().setTextColor(0xF0053868);
        getContentView().setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        getContentView().setGravity(Gravity.LEFT);
    }

    public void setUnderlined() {
        getContentView().setPaintFlags(getContentView().getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }

    public StringItem(String label, String text, int style) {
        super(label);
        itemStyle = style;
        // Style 2 uses h as its view, other styles a_2.
        setContentView(2 == style ? new ItemButton(this) : new a_2(this));
        TextView textView = getContentView();
        textView.setFocusable(true);
        textView.setClickable(true);
        textView.setTextColor(0xF0053868);
        setText(text);
        ViewGroup.LayoutParams params;
        if (2 == style) {
            // style 2 shows the text as a button
            textView.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
            // Null or one-character texts get a fixed width of MIDlet.a(36). The height is
            // MIDlet.a(36) from Jelly Bean on and fills the parent before it.
            params = new LinearLayout.LayoutParams(text == null || text.length() < 2 ?
                    MIDlet.dpToPx(36) : ViewGroup.LayoutParams.WRAP_CONTENT,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN ? MIDlet.dpToPx(36) : ViewGroup.LayoutParams.FILL_PARENT, 1.0f);
            ((LinearLayout.LayoutParams) params).setMargins(MIDlet.dpToPx(2), 0, 0, 0);
            textView.setLayoutParams(params);
            textView.setBackgroundResource(R.drawable.custom_button);
            textView.setTextColor(-1);
            textView.setPadding(MIDlet.dpToPx(2), MIDlet.dpToPx(2), MIDlet.dpToPx(2), MIDlet.dpToPx(2));
        } else {
            params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
            textView.setLayoutParams(params);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        TextView textView = getContentView();
        textView.setEnabled(enabled);
        // Buttons keep their white text; other styles switch between link colour and grey.
        if (2 != itemStyle)
            if (enabled) {
                textView.setTextColor(0xF0053868);
            } else {
                textView.setTextColor(0x60606060);
            }
    }


    public void scaleTextSize(float scale) {
        TextView textView = getContentView();
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textView.getTextSize() * scale);
    }

    @Override
    public String toString() {
        return getLabel() + " : " + getText();
    }

    /**
     * TextView that tells its item about every text change.
     */
    private static class a_2 extends TextView implements ItemSource {
        private Item a;

        public a_2(Item item) {
            super(MIDlet.a());
            a = item;
        }

        @Override
        public Item getItem() {
            return this.a;
        }

        @Override
        public void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
            // TextView's constructor can set text before a is assigned, so a may still be null
            // here.
            if (a != null)
                a.notifyStateChanged();
        }
    }
}
