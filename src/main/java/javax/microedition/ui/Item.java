package javax.microedition.ui;

import android.view.View;

import java.util.Vector;

/**
 * Base model for form items. By default setEnabled does nothing and the item is not selectable.
 */
public abstract class Item {

  public abstract void bindHandler(Form commandHandler);
  public abstract View getView();
  public abstract void c(int style);
  public abstract void addCommand(Command entry);
  public abstract void setItemCommandListener(ItemCommandListener clickListener);
  public abstract void setItemStateListener(ItemStateListener itemChangeListener);
  public abstract void notifyStateChanged();
  public abstract Vector<Command> getEntries();
  public abstract ItemCommandListener getClickListener();
  public void setEnabled(boolean enabled) {
  }
  public boolean isSelectable() {
    return false;
  }
  
  /**
   * -1 until an index is assigned.
   */
  public int index = -1;

  private int layout;
  private ItemMenu popupMenu;

  /**
   * The MIDP layout directives (0x800 expand and so on). Items fill the form's width already, so
   * they are only kept for getLayout.
   */
  public void setLayout(int layout) {
    this.layout = layout;
  }

  public int getLayout() {
    return layout;
  }

  /**
   * Items that can be disabled override this; the others are always enabled.
   */
  public boolean isEnabled() {
    return true;
  }

  public void setStyle(ItemStyle style) {
    c(style.bits);
  }

  /**
   * The menu an item offers on a long press; null for none.
   */
  public void setPopupMenu(ItemMenu menu) {
    this.popupMenu = menu;
  }

  public ItemMenu getPopupMenu() {
    return popupMenu;
  }
}
