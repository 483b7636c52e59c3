/*
 * Maps a choice type to a concrete widget and hands it to ForwardingItem: 1 gives a radio item, 2
 * a check-box item, 4 a spinner, and any other type passes null.
 */
package javax.microedition.ui;

import javax.microedition.widget.CheckBoxItem;
import javax.microedition.widget.ForwardingItem;
import javax.microedition.widget.RadioItem;
import javax.microedition.widget.SpinnerItem;

public class ChoiceGroup extends ForwardingItem
{
   public ChoiceGroup(String label, int type)
   {
      this(label, type, true, false);
   }
   
   public ChoiceGroup(String label, int type, String[] labels, Image[] icons)
   {
      this(label, type, labels, icons, true);
   }
   
   public ChoiceGroup(String label, int type, boolean immediate, boolean isPopup)
   {
      // isPopup is what reaches createStore's third parameter and so CheckBoxItem; immediate is
      // not used here.
      super(createStore(type, label, isPopup));
   }
                                     
   ChoiceGroup(String label, int type, String[] labels, Image[] icons, boolean immediate)
   {  
      this(label, type, immediate, false);
      for (int i = 0; i < labels.length; i ++)
      {
         // When icons is null every label gets a null icon; otherwise icons must be at least as
         // long as labels. A null labels array throws NullPointerException.
         if (icons == null)
         {
            append(labels[i], null);
         }
         else
         {
            append(labels[i], icons[i]);
         }
      }
   }

   private static Choice createStore(int type, String label, boolean immediate)
   {
      switch(type)
      {
         case 1:
         {
            return new RadioItem(label);
         }
         case 2:
         {
            return new CheckBoxItem(label, immediate);
         }
         case 4:
         {
            return new SpinnerItem(label);
         }
         default:
         {
            return null;
         }
      }
   }
  
   
}
