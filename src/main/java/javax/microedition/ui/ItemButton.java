package javax.microedition.ui;

import android.widget.Button;

import javax.microedition.midlet.MIDlet;

/**
 * Button that keeps the Item it was created with and returns it through ItemSource.
 */
public class ItemButton extends Button implements ItemSource
{
   
   private Item item;
   
   public ItemButton(Item item)
   {
      super(MIDlet.getContext()); 
      this.item=item;      
   }
   
   @Override
   public Item getItem()
   {
      return item;
   }
}
