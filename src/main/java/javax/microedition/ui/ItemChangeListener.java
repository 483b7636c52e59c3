package javax.microedition.ui;

/**
 * Called from notifyChanged with the owner item, its parent when set.
 */
public interface ItemChangeListener {
  public void onItemChanged(ItemModel item);
}
