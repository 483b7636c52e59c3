/*
 * Stacks an optional label above the horizontal row from FormItem, into which a subclass puts one
 * content view through setContentView. Command buttons are added to the same row later, on bind.
 * Text, font and text-color calls act only when the content is a TextView and are otherwise
 * ignored. Clicks hook onto the content view, so setItemCommandListener has an effect only after
 * setContentView.
 */
package javax.microedition.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.midlet.MIDlet;

public class ViewItem<TContentViewType extends View> extends FormItem {

  private TextView label;
  private TContentViewType content;
  private LinearLayout container = new ItemLayout(this);
  
  public ViewItem(String label) {
    container.setOrientation(LinearLayout.VERTICAL);
    container.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 
        LinearLayout.LayoutParams.MATCH_PARENT));
    setLabel(label);
    // The label, if any, was already inserted at index 0 by setLabel, so the row always sits below
    // it.
    container.addView(getContainer());
    container.invalidate();
  }
  
  protected void setContentView(TContentViewType content) {
    // A second call throws even with the same view.
    if (this.content != null) {
      throw new RuntimeException("#setContentView should only be called once.");
    }
    this.content = content;
    // If this runs before bindHandler, the buttons added on bind come after the content in the
    // row.
    getContainer().addView(this.content);
  }
  
  public TContentViewType getContentView() {
    return content;
  }

  @Override
  public void setBackgroundColor(int color) {
    applyBackground(getContentView(), color);
  }
  
  @Override
  protected View getClickView() {
    return getContentView();
  }

  @Override
  public void setLabel(String text) {
    // The label view is created on the first non-empty text and inserted at index 0. Later calls
    // with null or empty text only change its text and keep the view. For example, ViewItem(null)
    // followed by setLabel("Name") adds a label, and a later setLabel("") leaves an empty
    // TextView.
    if (this.label == null && text != null && !text.isEmpty()) {
      this.label = new TextView(MIDlet.a());
      this.label.setTextColor(0xF0000000);
      this.label.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
      container.addView(this.label, 0);
    }
    if (this.label != null) {
      this.label.setText(text);
    }
  }
  
  @Override
  public String getLabel() {
    return label != null ? label.getText().toString() : null;
  }
  
  @Override
  public View getView() {
    return container;
  }
  
  @Override
  public void setTextColor(int color) {
    View view = getContentView();
    if (view instanceof TextView) {
      ((TextView) view).setTextColor(color);
    }
  }
  public void setFont(Font font) {
    View view = getContentView();
    if (view instanceof TextView) {
      TextView textview = (TextView) view;
      textview.setTypeface(font.getTypeface());
      textview.setTextSize(font.getTextSize());
    }
  }
  
  public String getText() {
    View view = getContentView();
    if (view instanceof TextView) {
      CharSequence text = ((TextView) view).getText();
      // Both a non-TextView content and null text give an empty string.
      return text != null ? text.toString() : "";
    }
    return "";
  }
  
  public void setText(String text) {
    View view = getContentView();
    if (view instanceof TextView) {
      ((TextView) view).setText(text);
    }
  }
}
