package javax.microedition.ui;

/**
 * The style bits an item takes through Item.c(int), as one value: 2 shows a string item as a
 * button, 0x20 puts an image item's picture at the bottom of its row.
 */
public final class ItemStyle
{
   public final int bits;

   public ItemStyle(int bits)
   {
      this.bits = bits;
   }
}
