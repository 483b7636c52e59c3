package javax.microedition.ui;

import android.view.View;

import java.util.Vector;

/**
 * Base model for form items. By default setEnabled does nothing and the item is not selectable.
 */
public abstract class ItemModel {

  public abstract void bindHandler(CommandHandler commandHandler);
  public abstract View getView();
  public abstract void setStyle(int style);
  public abstract void addEntry(o entry);
  public abstract void setClickListener(ItemClickListener clickListener);
  public abstract void setChangeListener(ItemChangeListener itemChangeListener);
  public abstract void notifyChanged();
  public abstract Vector<o> getEntries();
  public abstract ItemClickListener getClickListener();
  public void setEnabled(boolean enabled) {
  }
  public boolean isSelectable() {
    return false;
  }
  
  /**
   * -1 until an index is assigned.
   */
  public int index = -1;
}
