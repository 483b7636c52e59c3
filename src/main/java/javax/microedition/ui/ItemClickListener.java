package javax.microedition.ui;

/**
 * Receives the clicked entry and the item's owner, its parent when set.
 */
public interface ItemClickListener {
  public void onItemClick(o entry, ItemModel owner);
}
