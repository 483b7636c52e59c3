/*
 * Base for form entries that keep a command list sorted by getSecondary and turn the selected
 * commands into buttons when bound to a form. The buttons go into a horizontal row that is built
 * on first use. Button clicks, clicks on the click view and state changes all go to the registered
 * listeners, with getOwner() as the source. That source is the parent item when one is set,
 * otherwise this item. Each bindHandler call rebuilds the buttons, so setEnabled only reaches
 * buttons made by the latest bind.
 */
package javax.microedition.ui;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;
import onyx.microedition.lcdui.ViewUtils;
import shared.onyx.microedition.lcdui.Colorable;

public abstract class FormItem extends Item implements Colorable {

  private LinearLayout container;
  private Form handler;
  /**
   * When set, clicks and state changes are reported as coming from this parent instead of from
   * this item.
   */
  protected Item parent;
  public void setParent(Item parent) {
    this.parent = parent;
  }
  protected Form getHandler() {
    return handler;
  }
  private ArrayList<Button> buttons;
  /**
   * Kept in ascending getSecondary order by addCommand; the first element is the command fired by
   * a click on the click view.
   */
  private Vector<Command> entries = new Vector<Command>();
  private boolean defaultAction = true;

  @Override
  public void setEnabled(boolean enabled) {
    // Before the first bindHandler call, buttons is null and this does nothing.
    if (buttons != null) {
      for (Button b : buttons) {
        b.setEnabled(enabled);
      }
    }
  }

  public void setDefaultAction(boolean defaultAction) {
    this.defaultAction = defaultAction;
  }

  public boolean isDefaultAction() {
    return defaultAction;
  }

  @Override
  public void addCommand(Command entry) {
    // The flag is set before the null check, so it also changes when the call then throws.
    setDefaultAction(true);
    if (entry == null) {
      throw new NullPointerException();
    }
    // A command already in the list, by equals, is ignored.
    if (!entries.contains(entry)) {
      boolean added = false;
      for (int i = 0; i < entries.size(); i++) {
        // The new command goes before the first command with a strictly larger value, so equal
        // values keep their insertion order. Example: with values [1,3], adding 2 gives [1,2,3],
        // and adding another 3 appends it after the existing 3.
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
  public Vector<Command> getEntries() {
    // Returns the live vector, not a copy, so changes by callers affect ordering and clicks.
    return entries;
  }

  private ItemStateListener changeListener;
  private ItemCommandListener clickListener;

  @Override
  public void setItemStateListener(ItemStateListener changeListener) {
    this.changeListener = changeListener;
  }
  
  protected View getClickView() {
    return getView();
  }
  
  public Item getOwner() {
    // Lets a nested item report events under its enclosing item.
    return parent != null ? parent : this;
  }

  @Override
  public void setItemCommandListener(ItemCommandListener clickListener) {
    this.clickListener = clickListener;
    // The click hook is attached only if the click view exists at this moment; a later view gets
    // no hook until this is called again.
    View clickView = getClickView();
    if (clickView != null) {
      clickView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The listener field is read at click time, so replacing the listener later still takes
          // effect.
          if (!entries.isEmpty() && FormItem.this.clickListener != null) {
            FormItem.this.clickListener.commandAction(entries.firstElement(), getOwner());
          }
        }
      });
    }
  }

  @Override
  public ItemCommandListener getClickListener() {
    return clickListener;
  }

  @Override
  public void notifyStateChanged() {
    if (changeListener != null) {
      changeListener.itemStateChanged(getOwner());
    }
  }

  @Override
  public void bindHandler(Form commandHandler) {
    // Buttons are rebuilt before the handler is stored; the old ones are removed from the row
    // first, so repeated binds do not duplicate them.
    rebuildButtons(entries);

    handler = commandHandler;
  }

  /**
   * The parameter shadows the field of the same name; callers pass the field.
   */
  private void rebuildButtons(Vector<Command> entries) {
    LinearLayout layout = getContainer();
    if (buttons != null) {
      for (Button old : buttons) {
        layout.removeView(old);
      }
    }

    buttons = new ArrayList<Button>();
    for (int i = 0; i < entries.size(); i++) {
      // Each listener captures its own command, so every button fires the command it was made for.
      final Command entry = entries.elementAt(i);
      // Only commands whose isSelected() is true get a button, so the button count can be smaller
      // than the command count.
      if (entry.isSelected()) {
        Button button = ViewUtils.createButton(entry.getLabel(), null);
        buttons.add(button);

        button.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View v) {
            if (clickListener != null) {
              clickListener.commandAction(entry, getOwner());
            }
          }
        });

        layout.addView(button);
      }
    }
  }
  
  /**
   * Created on first use, horizontal and full width. It holds the buttons and any an
   * content.
   */
  protected LinearLayout getContainer() {
    if (container == null) {
      container = new LinearLayout(MIDlet.a());
      container.setOrientation(LinearLayout.HORIZONTAL);
      container.setLayoutParams(new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    return container;
  }
  
  @Override
  public void setBackgroundColor(int color) {
    applyBackground(getView(), color);
  }
  
  static void applyBackground(View view, int color) {
    // Buttons get a drawable built from the color by ButtonDrawables; any other view takes the
    // plain color. ViewItem also uses this for its content view.
    if (view instanceof Button) {
      view.setBackgroundDrawable(ButtonDrawables.buttonBackground(color));
    } else {
      view.setBackgroundColor(color);
    }
  }
  
  @Override
  public void setTextColor(int color) {
    
  }
  
  public String getLabel() {
    return null;
  }
  public void setLabel(String text) {
  }
  @Override
  public void c(int style) {
  }
  @Override
  public abstract View getView();
}
