package javax.microedition.ui;

import android.widget.Button;

import shared.onyx.microedition.lcdui.CommandState;

/**
 * List entry that acts as a CharSequence through its label. length, charAt and subSequence throw
 * NullPointerException when label is null.
 */
public class Command implements CharSequence, CommandState
{
   /**
    * Same as the three-argument form plus the secondary text, which otherwise stays null.
    */
   public Command(String label, String secondaryText, int primary, int secondary)
   {
      this(label, primary, secondary);
      this.secondaryText = secondaryText;
   }
   
   public Command(String label, int primary, int secondary)
   {
      this.label = label;
      this.primary = primary;
      this.secondary=secondary;
   }
   
   @Override
   public void setSelected(boolean selected)
   {
      this.selected=selected;
   }

   @Override
   public void setDisabled(boolean enabled)
   {
      // Has an effect only when a button is attached.
      if (button!=null)
      {
         button.setEnabled(!enabled);
      }
   }
   
   public boolean isSelected()
   {
      return selected;
   }
   
   public int getPrimary()
   {
      return primary;
   }
   
   public String getLabel()
   {
      return label;
   }
   
   public String getSecondaryText()
   {
      return secondaryText;
   }
   
   public int getSecondary()
   {
      return secondary;
   }
   
   @Override
   public String toString()
   {
      return label;
   }

   @Override
   public CharSequence subSequence(int start, int end)
   {
      return label.subSequence(start, end) ;
   }
   
   @Override
   public char charAt(int index)
   {
      return label.charAt(index);
   }
   
   @Override
   public int length()
   {
      return label.length();
   }
   Button button;
   private boolean selected;
   String label;
   String secondaryText;
   int primary, secondary;
   private Image value; 
   private String hint;
   

   public Image getValue()
   {
      return value;
   }

   public String getHint()
   {
      return hint;
   }

   public void setHint(String value)
   {
      this.hint=value;  
   }   
}
