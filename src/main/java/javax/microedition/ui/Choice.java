package javax.microedition.ui;

/**
 * Indexed item model behind selection items, implemented by RadioItem, CheckBoxItem and
 * SpinnerItem.
 */
public interface Choice
{

   public abstract int getSelectedIndex();

   public abstract boolean isSelected(int i);

   public abstract void deleteAll();

   public abstract int size();

   public abstract String getString(int index);

   int appendWithSubText(String text1, String text2, Image icon);

   int append(String text1, Image icon);
   
   void setSelectedIndex(int index, boolean value);
   
   void set(int index, String text, Image icon);
}
