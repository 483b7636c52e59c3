package javax.microedition.ui;

import android.widget.Button;

import javax.microedition.midlet.MIDlet;

/**
 * Button that keeps the ItemModel it was created with and returns it through ItemSource.
 */
public class ItemButton extends Button implements ItemSource
{
   
   private ItemModel item;
   
   public ItemButton(ItemModel item)
   {
      super(MIDlet.getContext()); 
      this.item=item;      
   }
   
   @Override
   public ItemModel getItem()
   {
      return item;
   }
}
