/*
 * Callback that receives the triggered command and the item reported as its source.
 */
package javax.microedition.ui;

public interface ItemCommandListener {
  public void commandAction(Command entry, Item owner);
}
