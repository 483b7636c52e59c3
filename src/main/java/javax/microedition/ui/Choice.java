package javax.microedition.ui;

/**
 * Indexed item model behind selection items, implemented by RadioItem, CheckBoxItem and
 * SpinnerItem.
 */
public interface Choice
{

   public abstract int f();

   public abstract boolean b(int i);

   public abstract void b();

   public abstract int g();

   public abstract String a(int index);

   int a(String text1, String text2, Image icon);

   int a(String text1, Image icon);
   
   void a(int index, boolean value);
   
   void a(int index, String text, Image icon);
}
