/*
 * Callback that receives the changed item; FormItem passes getOwner(), while IconLabelItem passes
 * itself.
 */
package javax.microedition.ui;

public interface ItemStateListener {
  public void itemStateChanged(Item item);
}
