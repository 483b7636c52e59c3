/*
 * Shows a row with an optional text label and an image, built entirely in the constructor inside
 * an ItemLayout. It keeps its own command vector and listeners, separate from the ones in
 * FormItem, and reports itself as the source rather than getOwner(). bindHandler does nothing
 * here, so no command buttons are ever built. The command listener is reached only through a click
 * on the icon after setIconCommand.
 */
package javax.microedition.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Vector;

public class IconLabelItem extends FormItem {

  private TextView label;
  private ImageView icon;
  private Vector<Command> entries = new Vector<Command>();
  private Command entry;
  private LinearLayout container = new ItemLayout(this);
  private ItemStateListener changeListener;
  private ItemCommandListener clickListener;

  @Override
  public void c(int style) {

  }

  public IconLabelItem(String label, Image bitmapHolder, int style, String label2) {
    if (label!=null) {
      this.label = new TextView(container.getContext());
      // Zero width with weight 1 makes the label take a share of the row's remaining width.
      this.label.setLayoutParams(new LinearLayout.LayoutParams(
          0,
          LinearLayout.LayoutParams.MATCH_PARENT, 1));
      this.label.setTextColor(0xF0000000);
      this.label.setText(label);
    }
    icon = new ImageView(container.getContext());
    // 0x20: image sits at the bottom of the row
    if ((style & 0x20)==0x20) {
      container.setGravity(Gravity.BOTTOM);
    } else {
      // Without the flag, the icon also gets weight 1, so a label and an icon split the width
      // equally.
      icon.setLayoutParams(new LinearLayout.LayoutParams(
          0,
          LinearLayout.LayoutParams.MATCH_PARENT, 1));
    }
    if (bitmapHolder != null) {
      icon.setImageBitmap(bitmapHolder.bitmap);
    }
    container.setOrientation(LinearLayout.HORIZONTAL);
    // The row is sized to its content, unlike the full-width row in FormItem.
    container.setLayoutParams(new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    if (this.label != null) {
      container.addView(this.label);
    }
    container.addView(icon);
    container.setFocusable(true);
    container.setClickable(true);
  }

  @Override
  public void bindHandler(Form commandHandler) {
    
  }

  public void setImage(Image image) {
    if (image != null) {
      icon.setImageBitmap(image.bitmap);
    } else {
      icon.setImageBitmap(null);
    }
  }

  public void setIconCommand(Command entry) {
    // The click handler reads this field at click time, so a later non-null call replaces the
    // command without re-registering.
    this.entry = entry;
    if (entry != null) {
      icon.setClickable(true);
      icon.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (clickListener != null) {
            clickListener.commandAction(IconLabelItem.this.entry, IconLabelItem.this);
          }
        }
      });
    } else {
      // Passing null makes the icon stop responding to clicks.
      icon.setClickable(false);
      icon.setOnClickListener(null);
    }
  }

  @Override
  public Vector<Command> getEntries() {
    return entries;
  }

  /**
   * Sorted the same way as in FormItem, but this version does not change the default-action flag.
   */
  @Override
  public void addCommand(Command entry) {
    if (entry==null) {
      throw new NullPointerException();
    }
    if (!entries.contains(entry)) {
      boolean added = false;
      for (int i = 0; i < entries.size(); i++) {
        if (entry.getSecondary() < entries.elementAt(i).getSecondary()) {
          entries.insertElementAt(entry, i);
          added = true;
          break;
        }
      }
      if (!added) {
        entries.addElement(entry);
      }
    }
  }

  @Override
  public String getLabel() {
    // Returns an empty string when no label was made, while toString gives "null" in that case.
    return label != null ? label.getText().toString() : "";
  }

  @Override
  public void setItemStateListener(ItemStateListener changeListener) {
    this.changeListener = changeListener;
  }

  @Override
  public void notifyStateChanged() {
    if (changeListener != null) {
      changeListener.itemStateChanged(this);
    }
  }

  @Override
  public void setItemCommandListener(ItemCommandListener clickListener) {
    this.clickListener = clickListener;
  }
  
  @Override
  public ItemCommandListener getClickListener() {
    return clickListener;
  }

  @Override
  public void setLabel(String text) {
    // A label view exists only if the constructor got non-null text, and this method never creates
    // one.
    if (label != null) {
      label.setText(text);
    }
  }

  @Override
  public View getView() {
    return container;
  }
  
  @Override
  public String toString() {
    return label != null ? label.getText().toString() :  "null";
  }
}
