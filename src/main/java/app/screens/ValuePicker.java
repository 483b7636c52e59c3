/*
 * A vertical widget with an up button, a label and a down button that steps an index either
 * through an integer range, showing the number, or through a string array, showing the item.
 * Button clicks wrap around at both ends, update the label, then call the onIndexChanged hook.
 * setIndex only relabels.
 */
package app.screens;

import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.microedition.ui.Font;
import javax.microedition.midlet.MIDlet;

class ValuePicker extends LinearLayout implements View.OnClickListener {
  /**
   * When null, the picker works in range mode and index is the shown value itself.
   */
  private String[] items;
  private int index;
  private TextView label;
  private ImageButton upButton;
  private ImageButton downButton;
  private int minValue;
  private int maxValue;

  public ValuePicker(int minValue, int maxValue) {
    // The delegated constructor runs while minValue is still 0, so index starts at 0 until
    // setIndex(minValue) below.
    this((String[]) null);
    this.minValue = minValue;
    this.maxValue = maxValue;
    setIndex(minValue);
  }

  public ValuePicker(String[] items) {
    super(MIDlet.a());
    setOrientation(VERTICAL);
    upButton = new ImageButton(MIDlet.a());
    upButton.setImageResource(android.R.drawable.arrow_up_float);
    upButton.setOnClickListener(this);
    downButton  = new ImageButton(MIDlet.a());
    downButton.setImageResource(android.R.drawable.arrow_down_float);
    downButton.setOnClickListener(this);
    label = new TextView(MIDlet.a());
    this.items = items;
    index = minValue;
    
    label.setTextSize(Font.smallSize);
    label.setGravity(Gravity.CENTER);
    label.setTextColor(Color.BLACK);

    addView(upButton);
    addView(label);
    addView(downButton);

    updateLabel();
    
    // add some space to give room for the buttons
    setMinimumWidth(4 * Font.smallSize);
  }
  
  private void updateLabel() {
    if (items == null) {
      label.setText("" + index);
    } else {
      label.setText("" + items[index]);
    }
  }
  
  public int getIndex() {
    return index;
  }

  public void setIndex(int index) {
    // The value is not checked against the range or the array length, and no listener is notified.
    this.index = index;
    updateLabel();
  }

  @Override
  public void onClick(View view) {
    if (view == upButton) {
      if (items == null) {
        // Up past the top wraps to the bottom: in range 1..31, 31 goes to 1; in list mode the last
        // item goes to 0.
        if (index < maxValue) {
          index++;
        } else {
          index = minValue;
        }
      } else {
        if (index < items.length - 1) {
          index++;
        } else {
          index = 0;
        }
      }
    } else if (view == downButton) {
      if (items == null) {
        // Down past the bottom wraps to the top: in range 1..31, 1 goes to 31; in list mode 0 goes
        // to the last item.
        if (index > minValue) {
          index--;
        } else {
          index = maxValue;
        }
      } else {
        if (index > 0) {
          index--;
        } else {
          index = items.length - 1;
        }
      }
    }
    updateLabel();
    
    // Fires after the label update, and only for button clicks.
    onIndexChanged(index);
  }

  
  public void onIndexChanged(int index) {
  }
}
