/*
 * Layout that lets a view find the form item it shows; getItem answers with the owner's
 * getOwner(), so nested items report their parent.
 */
package javax.microedition.ui;

import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

public class ItemLayout extends LinearLayout implements ItemSource {

  private FormItem owner;

  public ItemLayout(FormItem owner) {
    super(MIDlet.a());
    this.owner = owner;
  }

  @Override
  public Item getItem() {
    return owner.getOwner();
  }

}
