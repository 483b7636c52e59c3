package javax.microedition.ui;

import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * A popup menu on an item: one entry per command of the item; choosing one reports the command
 * and the item to the item's command listener.
 */
public class ItemMenu
{
   private final Item item;
   private View anchor;

   public ItemMenu(Item item)
   {
      this.item = item;
   }

   /**
    * The view the menu opens at.
    */
   public void setAnchor(View anchor)
   {
      this.anchor = anchor;
   }

   public void show()
   {
      final Vector<Command> commands = item.getEntries();
      PopupMenu popup = new PopupMenu(MIDlet.a(), anchor);
      for (int i = 0; i < commands.size(); i++)
      {
         popup.getMenu().add(Menu.NONE, i, i, commands.elementAt(i).getLabel());
      }
      popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
      {
         @Override
         public boolean onMenuItemClick(MenuItem menuItem)
         {
            ItemCommandListener listener = item.getClickListener();
            if (listener != null)
            {
               listener.commandAction(commands.elementAt(menuItem.getItemId()), item);
            }
            return true;
         }
      });
      popup.show();
   }
}
