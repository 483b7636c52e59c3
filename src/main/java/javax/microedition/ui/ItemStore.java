package javax.microedition.ui;

/**
 * Indexed item model behind selection items, implemented by RadioItem, CheckBoxItem and
 * SpinnerItem.
 */
public interface ItemStore
{

   public abstract int getSize();

   public abstract boolean isSet(int i);

   public abstract void clear();

   public abstract int getCapacity();

   public abstract String getText2(int index);

   int add(String text1, String text2, ah icon);

   int add(String text1, ah icon);
   
   void setFlag(int index, boolean value);
   
   void insert(int index, String text, ah icon);
}
