/*
 * Keeps list rows as MenuNode entries and renders them for Android list and spinner views. Every
 * mutator changes the list and then calls notifyOnUi, which runs notifyDataSetChanged directly on
 * the thread that built the adapter and otherwise posts the adapter itself, as a Runnable, to the
 * host view. getView picks one of several row layouts from each node's kind and caches the child
 * views in an ItemHolder stored as the row's tag. A recycled row is reused only when its kind
 * matches, and is then filled with title, icons, subtitle and rating from the node.
 */
package javax.microedition.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.ListIterator;

import onyx.app.R;
import shared.onyx.microedition.lcdui.ListItem;

/** ItemAdapter provides the java.microedition style list model
 * which displays the data. 
 */
public class ItemAdapter extends ArrayAdapter implements Runnable
{
   /**
    * The same list object is passed to ArrayAdapter and kept here, so both see every change;
    * getCount and getItem read it directly.
    */
   public ArrayList<MenuNode> items = new ArrayList<MenuNode>();
   /**
    * Colour for unselected titles and for subtitles; setTextColor changes it without notifying, so
    * it applies when rows are next bound.
    */
   int textColor=0xf0053868;
   
   public ItemAdapter(Context context, View hostView, ArrayList<MenuNode> aItems)
   {
      super(context, android.R.layout.simple_spinner_item, aItems);
      this.items=aItems;
      // The constructing thread is taken to be the UI thread, so the adapter must be built there
      // for notifyOnUi to notify on the right thread.
      this.uiThread = Thread.currentThread();
      this.hostView = hostView;
      this.context = context;
      this.inflater = LayoutInflater.from(this.context);
      // Only getView is overridden, so drop-down rows come from ArrayAdapter's own rendering with
      // this stock layout.
      this.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
   }   

   @Override
   public void run()
   {
      // Ensure that the adapter is notified to refresh UI
      this.notifyDataSetChanged();
   }
   
   private void notifyOnUi()
   {
      if(Thread.currentThread()==uiThread)
      {
         // Already on the UI thread, so the notification runs synchronously.
         this.run();
      }
      else
      {
         // Posting this adapter, whose run notifies, moves the notification onto the host view's
         // thread.
         hostView.post(this);
      }                           
   }
   
   public ItemAdapter(Context context, View hostView)
   {
      this(context, hostView, new ArrayList<MenuNode>());
   }
   
   
   /** Adds an item string to the list model.
    * @param displayText The item string to be added to the list model.
    */
   public int append(String displayText, Image iconHolder)
   {
      items.add(new MenuNode(displayText, iconHolder));
      notifyOnUi();
      
      // Returns the index of the new last entry: when the add brings the size to 4, the result is
      // 3.
      return items.size() - 1;
   }
   
   public int addEntry(ListItem item)
   {
      items.add(new MenuNode(item));
      // The index is written back into the ListItem so the caller can find its row later; no
      // method here updates it when rows before it are inserted or deleted.
      item.index=items.size() - 1;
      notifyOnUi();
      
      return item.index;
   }
   public int setEntry(int idx, ListItem item)
   {
      // Replaces the node at idx with one built from item; idx must be an existing position, or
      // ArrayList.set throws IndexOutOfBoundsException.
      items.set(idx, new MenuNode(item));
      notifyOnUi();
      
      item.index=idx;
      return item.index;
   }
   
   
   public int insertAt(int index, String displayText, Image iconHolder)
   {
      // Later entries shift up by one; index may range from 0 to the current size, where the size
      // appends.
      items.add(index, new MenuNode(displayText, iconHolder));
      notifyOnUi();
      
      return index;
   }
   
   public void setTextColor(int rgb)
   {
      textColor=rgb;
   }
   
   public int set(int index, String displayText, Image iconHolder)
   {
      // Edits the existing node in place, so only name and icon change; its kind and other fields
      // stay as they were.
      MenuNode menuItem = items.get(index);
      menuItem.name = displayText;
      menuItem.icon=iconHolder;
      notifyOnUi();
      
      return index;
   }
   
   
   public void removeEntry(ListItem item)
   {
      // Matches each node's source by reference, removes only the first match, and still notifies
      // when nothing matched.
      for (ListIterator<MenuNode> iter=items.listIterator(); iter.hasNext(); )
      {
         if (iter.next().source==item)
         {
            iter.remove();
            break;
         }
      }
      notifyOnUi();
   }
   
   /** Deletes an item from the list model.
    * @param index The index of the item to be deleted.
    */
   public void delete(int index)
   {
      // Positions after index shift down by one, and because getItemId returns the position, their
      // ids change too.
      items.remove(index);
      notifyOnUi();
   }
   
   /** Deletes all items from this list model.
    */
   public void deleteAll()
   {
      items.clear();
      notifyOnUi();
   }
   
   @Override
   public int getCount()
   {
      return items.size();
   }
   
   @Override
   public Object getItem(int position)
   {
      return items.get(position);
   }
   
   @Override
   public long getItemId(int position)
   {
      // The id is the position, so ids do not stay the same across inserts and deletes.
      return position;
   }   
   
   protected void onIconButtonClick(int idx, View v)
   {
   }
   
   /**
    * Only an ImageButton gets a listener; any other view in the second icon slot gets no click
    * handling.
    */
   private  void bindClick(View nestedView, final View mainView)
   {
      if (nestedView==null )
      {
         return;
      }
      if (nestedView instanceof ImageButton)
      {
         ((ImageButton) nestedView).setOnClickListener(new View.OnClickListener()
         {
            
            @Override
            public void onClick(View v)
            {
               // The holder is read from the row at click time, so a recycled row reports the
               // position it currently shows.
               if (mainView.getTag() instanceof  ItemHolder)
               {
                  ItemHolder tag = (ItemHolder) mainView.getTag();
                  onIconButtonClick(tag.position, mainView);
               }               
            }
         });
      }
   }
   /** Returns the current item at the location of containers display.
    */
   @Override
   public View getView(int position, View inflatedCell, ViewGroup container)
   {
      View view;         
      // A recycled row whose tag is null gets a fresh holder and a newly inflated layout.
      ItemHolder holder = inflatedCell==null ? null : (ItemHolder)inflatedCell.getTag();
      MenuNode item=items.get(position);
      
      // A recycled row is reused only if it was built for the same item kind, which is kept in
      // kind.
      if (holder == null  || holder.kind!=item.kind)
      {         
         holder = new ItemHolder(item, position);
         // For a kind outside 0 to 7 no case matches, and the row keeps inflatedCell as its view.
         view=inflatedCell;
         // Remember the layout kind so the view can be reused
         holder.kind=item.kind;
         switch(item.kind)
         {         
            case 0: // TEXT
               view = inflater.inflate(R.layout.list_item_text, null);
               break;
            case 1: // ICON | TEXT
            {            
               view = inflater.inflate(R.layout.list_item_icon_text, null);
               holder.icon = (ImageView) view.findViewById(R.id.icon);
               break;
            }
            case 2: // ICON | TEXT | TEXT
            {
               view = inflater.inflate(R.layout.list_item_icon_text_text, null);                     
               holder.icon = (ImageView) view.findViewById(R.id.icon);
               holder.subtitle = (TextView) view.findViewById(R.id.text2);            
               break;               
            }
            case 3: // ICON | TEXT | INFO
            {
               view = inflater.inflate(R.layout.list_item_icon_text_info, null);                     
               holder.icon = (ImageView) view.findViewById(R.id.icon);
               holder.subtitle = (TextView) view.findViewById(R.id.text2);            
               break;               
            }
            case 4: // ICON | TEXT | ICON
            {
               view = inflater.inflate(R.layout.list_item_icon_text_icon, null);                     
               holder.icon = (ImageView) view.findViewById(R.id.icon);
               holder.secondIcon= (ImageView) view.findViewById(R.id.icon2);
               bindClick(holder.secondIcon, view);
               break;               
            } 
            case 5: // ICON | TEXT | ICON | TEXT
            {            
               view = inflater.inflate(R.layout.list_item_icon_text_icon_text, null);                     
               holder.icon = (ImageView) view.findViewById(R.id.icon);
               holder.secondIcon= (ImageView) view.findViewById(R.id.icon2);
               
               holder.subtitle = (TextView) view.findViewById(R.id.text2);
               bindClick(holder.secondIcon, view);            
               break;               
            }   
            case 6: // ICON | TEXT | TEXT | RATING
            {
               // The rating layout is used only when level is above -1; at -1 the plain icon,
               // text, text layout is used and ratingBar stays null.
               if (item.level>-1)
               {
               view = inflater.inflate(R.layout.list_item_icon_text_text_rat, null);                     
               holder.ratingBar= (RatingBar) view.findViewById(R.id.ratingbar);
               }
               else
               {
                  view = inflater.inflate(R.layout.list_item_icon_text_text, null);   
               }
               holder.icon = (ImageView) view.findViewById(R.id.icon);
               holder.subtitle = (TextView) view.findViewById(R.id.text2);                                
               break;               
            }
            case 7: // ICON | TEXT | ICON | TEXT | RATING
            {
               if (item.level>-1)
               {
               view = inflater.inflate(R.layout.list_item_icon_text_icon_text_rat, null);                     
               holder.ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
               }
               else
               {
                  view = inflater.inflate(R.layout.list_item_icon_text_icon_text, null);   
               }
               holder.icon = (ImageView) view.findViewById(R.id.icon);
               holder.secondIcon = (ImageView) view.findViewById(R.id.icon2);                 
               holder.subtitle = (TextView) view.findViewById(R.id.text2);                                 
               bindClick(holder.secondIcon, view);            
               break;               
            }             
         };
         holder.title = (TextView) view.findViewById(R.id.text);
         // The layout's original title padding is saved on the title view, because the icon code
         // below may overwrite it and a reused row must start from the original.
         holder.title.setTag(new int[]{holder.title.getPaddingLeft(), holder.title.getPaddingTop(), holder.title.getPaddingRight(), holder.title.getPaddingBottom()});
         view.setTag(holder);
      } 
      else
      {
         // A reused row keeps its holder and views. The position, icon and title padding are reset.
         holder.position = position;
         view=inflatedCell;
         int[] pad0=(int[]) holder.title.getTag();
         // Restoring the saved padding and clearing the icon keep the previous item's padding and
         // image from carrying over.
         holder.title.setPadding(pad0[0], pad0[1], pad0[2], pad0[3]);
         if (holder.icon!=null)
         {
            holder.icon.setImageDrawable(null);
         }
      }

      // Selected items get a fixed highlight colour and an underline; the flag is cleared
      // otherwise because a reused row may still carry it.
      if(item.selected)
      {
         holder.title.setTextColor(0xf079a9ff);
         holder.title.setPaintFlags(holder.title.getPaintFlags()|Paint.UNDERLINE_TEXT_FLAG);
      }
      else
      {
         holder.title.setTextColor(textColor);
         holder.title.setPaintFlags(holder.title.getPaintFlags()&~Paint.UNDERLINE_TEXT_FLAG);
      }

      if (item.icon!=null && holder.icon!=null)
      {                  
         holder.icon.setImageBitmap(item.icon.bitmap); 
         int iconHeight=item.icon.bitmap.getHeight();
         int titleHeight=(int) holder.title.getTextSize();
         if (iconHeight>titleHeight)
         {
            // Moves the title down by a third of the height difference: a 48-pixel icon beside
            // 24-pixel text gives top padding 8.
            int pad=(iconHeight-titleHeight)/3;
            holder.title.setPadding(2, pad, 2,  2);
         }
      }

      if ((item.secondaryIcon!=null || item.i) && holder.secondIcon!=null)
      {                              
         int titleHeight=(int) holder.title.getTextSize();
         int iconHeight;
         if (item.secondaryIcon!=null)
         {
            holder.secondIcon.setImageBitmap(item.secondaryIcon.bitmap); 
            iconHeight=item.secondaryIcon.bitmap.getHeight();
         }
         else
         {
            // Reached when there is no secondary bitmap: exactly one option shows the stock info
            // icon, while any other count or null options show the stock more icon. Height 0
            // leaves the title padding alone.
            if (item.options!=null && item.options.length==1)
            {
               holder.secondIcon.setImageResource(android.R.drawable.ic_menu_info_details);
            }
            else
            {
               holder.secondIcon.setImageResource(android.R.drawable.ic_menu_more);               
            }
            iconHeight=0;
         }
         if (iconHeight>titleHeight)
         {
            int pad=(iconHeight-titleHeight)/3;
            holder.title.setPadding(2, pad, 2,  2);
         }
      }
      if (item.hint!=null && holder.subtitle!=null)
      {
         holder.subtitle.setText(item.hint);                                                  
         holder.subtitle.setTextColor(textColor);
         if (holder.ratingBar!=null)
         {
            // The bar always has three stars; a level above 0 is shown as the rating, and a level
            // of 0 or less hides the bar while keeping its space.
            if (item.level>0)
            {
               holder.ratingBar.setNumStars(3);
               holder.ratingBar.setRating(item.level);
               holder.ratingBar.setVisibility(View.VISIBLE);
            }
            else
            {
               holder.ratingBar.setNumStars(3);
               holder.ratingBar.setVisibility(View.INVISIBLE);
            }
         }
      }
      holder.title.setText(item.name);               
 
      // Links the holder to the node it now shows.
      holder.owner=item; 
      
      // Requests a redraw of the whole container after each row is bound.
      container.invalidate();
      
      return view;
   }     
   
   /**
    * Built from context in the constructor and used for every row inflation.
    */
   LayoutInflater inflater;
   /**
    * View whose post carries notifications from other threads to the UI thread.
    */
   View hostView;
   Context context;
   /**
    * Thread that constructed the adapter; notifyOnUi compares the current thread against it.
    */
   Thread uiThread;
}
