package javax.microedition.ui;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.ArrayList;

import onyx.app.R;
import shared.onyx.microedition.lcdui.ListItem;

/**
 * Two-level menu: top-level groups live in items, and children live in each group's subItems.
 * Searches only go one level deep.
 */
public class ExpandableMenuAdapter extends BaseExpandableListAdapter implements Runnable
{
	Context context;
	View     hostView;

	LayoutInflater inflater;
	ArrayList<MenuItem2> items   = new ArrayList<MenuItem2>();
	int       textColor = 0xf0053868;

	public ExpandableMenuAdapter(Context context, View hostView)
	{
		this.hostView         = hostView;
		this.context          = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Set when the adapter is built, so the adapter must be constructed on the UI thread.
	 */
	Thread uiThread = Thread.currentThread();

	public void run()
	{
		notifyDataSetChanged();
	}
	/**
	 * notifyDataSetChanged must run on the UI thread. Other threads post this Runnable to
	 * hostView, and run() does the call.
	 */
	private void notifyChanged()
	{
		if (Thread.currentThread() == uiThread)
			notifyDataSetChanged();
		else hostView.post(this);
	}

	/**
	 * Attaches the item to the group whose index equals item.parent.mode. With no parent, or no
	 * such group, it becomes a top-level group. Returns the position within the list it joined.
	 */
	public int addChild(ListItem item)
	{
		MenuItem2 cn = new MenuItem2(item);
		MenuItem2 pn = null;

		if (item.parent != null)
			pn = findById(item.parent.mode, null);

		int pos;

		if (pn != null)
		{
			if (pn.subItems == null)
				pn.subItems = new ArrayList<MenuItem2>();
			pn.subItems.add(cn);
			pos = pn.subItems.size() - 1;
		}
		else
		{
			items.add(cn);
			pos = items.size() - 1;
		}

		notifyChanged();
		return pos;
	}

	/**
	 * Inserts at groupOrderId, which must be between 0 and size. The returned last position equals
	 * the new group's position only when groupOrderId equals the old size.
	 */
	synchronized public int addGroup(int groupOrderId, String title,
		ah action)
	{
		MenuItem2 nitem = new MenuItem2(title, action);
		items.add(groupOrderId, nitem);
		notifyChanged();
		return items.size() - 1;
	}

	/**
	 * pos is matched against item indexes, not list positions, and may match a child.
	 */
	public String getGroupName(int pos)
	{
		MenuItem2 item = findById(pos, null);
		return item != null ? item.name : null;
	}

	public ListItem getGroupItem(int pos)
	{
		MenuItem2 item = findById(pos, null);
		return item != null ? item.source : null;
	}

	/**
	 * Returns the position of an item inside the list.
	 * @return An array of two values. The first is the index of the group holding the item; the second is set to
	 * the same index for child items and stays -1 otherwise. Both are -1 if no item has the given id.
	 */
	public int[] findPosition(int id)
	{
		int[] indexes = new int[]{-1, -1};
		findById(id, indexes);
		return indexes;
	}

	/**
	 * Returns the position of the matching group, or of the group holding the matching child.
	 * Returns 0 when nothing matches, the same value as a match in the first group.
	 */
	synchronized public int updateItem(int id, String name,
		ah action)
	{
		for (int i = 0, len = items.size(); i < len; i++)
		{
			MenuItem2 item = (MenuItem2) items.get(i);
			if (item.index == id)
			{
				item.name = name;
				item.action = action;
				notifyChanged();
				return i;
			}
			else if (item.subItems != null)
			{
				for (int s = 0, slen = item.subItems.size(); s < slen; s++)
				{
					MenuItem2 si = (MenuItem2) item.subItems.get(s);
					if (si.index == id)
					{
						si.name = name;
						si.action = action;
						notifyChanged();
						return i;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * Takes a list position, not an item index.
	 */
	synchronized public void removeGroup(int groupId)
	{
		items.remove(groupId);
		notifyChanged();
	}

	synchronized public void clearAll()
	{
		items.clear();
		notifyChanged();
	}

	/**
	 * Item Adapter base methods
	 */

	public boolean hasStableIds()
	{
		// Ids come from each item's index, so an item's index must stay unique and unchanged.
		return true;
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		MenuItem2 item = (MenuItem2) items.get(groupPosition);
		if (item.subItems != null)
			return (MenuItem2) item.subItems.get(childPosition);
		return null;
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		if (items.size() > groupPosition)
		{
			MenuItem2 item = (MenuItem2) items.get(groupPosition);
			if (item.subItems != null && item.subItems.size() > childPosition)
				return item.subItems.get(childPosition).index;
		}

		// Falls back to the position when it is out of range.
		return childPosition;
	}

	public int getChildrenCount(int groupPosition)
	{
		if (items.size() > groupPosition)
		{
			MenuItem2 item = (MenuItem2) items.get(groupPosition);
			if (item.subItems != null)
				return item.subItems.size();
		}

		return 0;
	}

	public int getGroupCount()
	{
		return items.size();
	}

	public long getGroupId(int groupPosition)
	{
		if (items.size() > groupPosition)
			return items.get(groupPosition).index;
		return groupPosition;
	}

	public Object getGroup(int groupPosition)
	{
		return items.get(groupPosition);
	}

	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

	/**
	 * Only ImageButtons get a listener. The holder is read from the tag at click time, so a
	 * recycled view reports its current item. The id is the owner's index when it is non-negative,
	 * otherwise the position.
	 */
	private void bindClick(View btn, final View valuesHolder)
	{
		if (btn == null)
			return;
		if (btn instanceof ImageButton)
		{
			ImageButton btnMenu = (ImageButton) btn;
			btnMenu.setOnClickListener(new View.OnClickListener()
				{
					public void onClick(View v)
					{
						if (valuesHolder.getTag() != null
							&& valuesHolder.getTag() instanceof ItemHolder)
						{
							ItemHolder ih = (ItemHolder) valuesHolder.getTag();
							int position = ih.position;
							int id = ih.owner != null && ih.owner.index >= 0 ? ih.owner.index : position;
							onItemClick(id, valuesHolder);
						}
					}
				});
		}
	}

	/**
	 * The layout depends on item.kind, which must be 0 to 6; any other value leaves view null. The
	 * kind is kept in the holder's rating so that views are reused only for the same kind.
	 */
	private View createView(int position, MenuItem2 item)
	{
		View view = null;

		ItemHolder th = new ItemHolder(item, position);
		th.rating = item.kind;

		switch(th.rating)
		{
			case 0:
				view = inflater
					.inflate(R.layout.list_item_text, null);
				break;

			case 1:
 				view = inflater
					.inflate(R.layout.list_item_icon_text, null);
				th.iconView = (ImageView) view
					.findViewById(R.id.icon);
				break;

			case 2:
			case 3:
				view = inflater
					.inflate(R.layout.list_item_icon_text_info, null);
				th.iconView = (ImageView) view
					.findViewById(R.id.icon);
				th.subtitleView = (TextView) view
					.findViewById(R.id.text2);
				break;

			case 4:
				view = inflater
					.inflate(R.layout.list_item_icon_text_icon, null);
				th.iconView = (ImageView) view
					.findViewById(R.id.icon);
				th.thumbView = (ImageView) view
					.findViewById(R.id.icon2);
				break;

			case 5:
				view = inflater
					.inflate(R.layout.list_item_icon_text_icon_text, null);
				th.iconView = (ImageView) view
					.findViewById(R.id.icon);
				th.thumbView = (ImageView) view
					.findViewById(R.id.icon2);
				th.subtitleView = (TextView) view
					.findViewById(R.id.text2);
				bindClick(th.thumbView, view);
				break;

			case 6:
				// Only an order above -1 gets the layout with a rating bar.
				if (item.order > -1)
				{
					view = inflater
						.inflate(R.layout.list_item_icon_text_text_rat, null);
					th.ratingBar = (RatingBar) view
						.findViewById(R.id.ratingbar);
				}
				else
				{
					view = inflater
						.inflate(R.layout.list_item_icon_text_text, null);
				}
				th.iconView = (ImageView) view
					.findViewById(R.id.icon);
				th.subtitleView = (TextView) view
					.findViewById(R.id.text2);
				break;
		}

		th.titleView = (TextView) view.findViewById(R.id.text);
		view.setTag(th);
		return view;
	}

	private void bindView(MenuItem2 item, final ItemHolder th, final View holder)
	{
		if(item.selectable)
		{
			// Recycled views keep their paint flags, so the underline is set or cleared explicitly
			// each time.
			th.titleView.setTextColor(0xf079a9ff);
			th.titleView.setPaintFlags(th.titleView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		else
		{
			th.titleView.setTextColor(textColor);
			th.titleView.setPaintFlags(th.titleView.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}

		if (item.action != null && th.iconView != null)
		{
			th.iconView.setImageBitmap(item.action.a);
			int itemHeight = item.action.a.getHeight();
			int minHeight = (int) th.titleView.getTextSize();

			// Example: a 48 px icon with 24 px text gives top padding (48-24)/3 = 8.
			if (itemHeight > minHeight)
				th.titleView.setPadding(2, (itemHeight - minHeight)/3, 2, 2);
		}

		if ((item.secondaryAction != null || item.hasIcons) && th.thumbView != null)
		{
			int itemHeight = 0;
			int minHeight = (int) th.titleView.getTextSize();

			if (item.secondaryAction != null)
			{
				th.thumbView.setImageBitmap(item.secondaryAction.a);
				itemHeight = item.secondaryAction.a.getHeight();
			}
			else
			{
				// itemHeight stays 0 here, so no padding is added.
				th.thumbView.setImageResource(android.R.drawable.ic_menu_more);
			}

			if (itemHeight > minHeight)
				th.titleView.setPadding(2, (itemHeight - minHeight)/3, 2, 2);
		}

		if (item.label != null && th.subtitleView != null)
		{
			th.subtitleView.setText(item.label);
			th.subtitleView.setTextColor(textColor);

			if (th.ratingBar != null)
			{
				if (item.order > 0)
				{
					th.ratingBar.setNumStars(3);
					th.ratingBar.setRating((float)item.order);
					th.ratingBar.setVisibility(View.VISIBLE);

				}
				else
				{
					th.ratingBar.setNumStars(3);
					// INVISIBLE keeps the bar's space in the layout.
					th.ratingBar.setVisibility(View.INVISIBLE);
				}
			}
		}

		th.titleView.setText(item.name);
		// The click handler reads the item from the holder.
		th.selectedIndex = item.index;
		th.owner = item;
	}

	synchronized public View getGroupView(int position, boolean isExpanded,
		View convertView, ViewGroup parent)
	{
		ItemHolder ci = (ItemHolder) (convertView == null ? null : convertView.getTag());
		MenuItem2 item = (MenuItem2) items.get(position);

		View holder;
		if (ci != null && ci.rating == item.kind)
		{
			ci.position = position;
			holder      = convertView;
		}
		else
		{
			holder = createView(position, item);
			ci     = (ItemHolder)holder.getTag();
		}

		bindView(item, ci, holder);

		return holder;
	}

	public View getChildView(int groupPosition, int childPosition,
		boolean isLastChild, View convertView, ViewGroup parent)
	{
		ItemHolder ci = (ItemHolder) (convertView == null ? null : convertView.getTag());

		// A group without subItems is rendered as its own child.
		MenuItem2 item = (MenuItem2) items.get(groupPosition);
		if (item.subItems != null)
			item = (MenuItem2) item.subItems.get(childPosition);

		View holder;

		if (ci != null && ci.rating == item.kind)
		{
			holder = convertView;
		}
		else
		{
			holder = createView(groupPosition, item);

			ci  = (ItemHolder) holder.getTag();
			// The indent is set only on newly created views: half the icon width, or 16 without an
			// icon. For example, a 40 px icon gives 20.
			int indent = item.action != null ? item.action.d() / 2 : 16;
			holder.setPadding(indent, 0, 0, 0);
		}

		bindView(item, ci, holder);

		return holder;
	}

	interface NodeMatcher
	{
		public boolean matches(MenuItem2 item);
	}

	/**
	 * Checks each group before its children, in list order. A groupIndex shorter than 2 is
	 * ignored. For a child match, both entries are set to the group's position.
	 */
	private MenuItem2 findNode(NodeMatcher nodeMatcher, int[] groupIndex)
	{
		if (groupIndex != null && groupIndex.length < 2)
			groupIndex = null;

		for (int i = 0, len = items.size(); i < len; i++)
		{
			MenuItem2 item = (MenuItem2) items.get(i);
			if(nodeMatcher.matches(item))
			{
				if (groupIndex != null)
					groupIndex[0] = i;
				return item;
			}
			else if (item.subItems != null)
			{
				for (int s = 0, slen = item.subItems.size(); s < slen; s++)
				{
					MenuItem2 si = (MenuItem2) item.subItems.get(s);
					if (nodeMatcher.matches(si))
					{
						if (groupIndex != null)
							groupIndex[0] = groupIndex[1] = i;
						return si;
					}
				}
			}
		}
		return null;
	}

	private MenuItem2 findById(final int finalOrderId,
		int[] groups)
	{
		return findNode(new NodeMatcher()
			{
				public boolean matches(MenuItem2 item)
				{
					return item != null && item.index == finalOrderId;
				}
			}, groups);
	}

	/**
	 * Hook for subclasses; the default does nothing.
	 */
	protected void onItemClick(int id, View scrollView)
	{
	}
}
