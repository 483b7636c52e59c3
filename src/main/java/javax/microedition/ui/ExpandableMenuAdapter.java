/*
 * Keeps a two-level menu of MenuNode entries (top-level groups in items, each with optional
 * subItems) and serves it to an Android expandable list. Mutators change items under the adapter
 * lock and then call notifyChanged, which notifies at once on the thread that built the adapter
 * and otherwise posts the adapter itself to hostView so run does the notifying there. getGroupView
 * and getChildView reuse a recycled view only when its ItemHolder kind matches the node's kind;
 * otherwise createView inflates a layout per kind, and bindView then fills in title, icons,
 * subtitle and rating. Lookups by id go through findNode, which searches each group and then that
 * group's direct children.
 */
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

public class ExpandableMenuAdapter extends BaseExpandableListAdapter implements Runnable
{
	Context context;
	/**
	 * View whose post queue receives this adapter when a change happens off the constructing
	 * thread.
	 */
	View     hostView;

	LayoutInflater inflater;
	/**
	 * Top-level nodes in display order; children live one level down in each node's subItems.
	 */
	ArrayList<MenuNode> items   = new ArrayList<MenuNode>();
	/**
	 * ARGB color for unselected titles and for subtitles.
	 */
	int       textColor = 0xf0053868;

	public ExpandableMenuAdapter(Context context, View hostView)
	{
		this.hostView         = hostView;
		this.context          = context;
		inflater = LayoutInflater.from(this.context);
	}

	/**
	 * Set while the constructor runs, so the constructing thread counts as the UI thread for
	 * notifyChanged.
	 */
	Thread uiThread = Thread.currentThread();

	/**
	 * Runs when hostView.post delivers this adapter, so the notification happens on the view's
	 * thread.
	 */
	public void run()
	{
		notifyDataSetChanged();
	}
	private void notifyChanged()
	{
		if (Thread.currentThread() == uiThread)
			notifyDataSetChanged();
		else hostView.post(this);
	}

	/**
	 * The parent is the node whose id equals item.parent.mode; with no parent or no match the node
	 * becomes a new group. Returns the index within the list it joined, e.g. 2 when the parent
	 * already had two children.
	 */
	synchronized public int addEntry(ListItem item)
	{
		MenuNode cn = new MenuNode(item);
		MenuNode pn = null;

		if (item.parent != null)
			pn = findById(item.parent.mode, null);

		int pos;

		if (pn != null)
		{
			if (pn.subItems == null)
				pn.subItems = new ArrayList<MenuNode>();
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
	 * Inserts at groupOrderId, which must be between 0 and size, and returns that position.
	 */
	synchronized public int insertAt(int groupOrderId, String title,
		Image action)
	{
		MenuNode nitem = new MenuNode(title, action);
		// Later groups shift up by one, so their positions change while their ids stay the same.
		items.add(groupOrderId, nitem);
		notifyChanged();
		return groupOrderId;
	}

	/**
	 * pos is matched against node ids, not list positions, across groups and their children.
	 */
	public String getString(int pos)
	{
		MenuNode item = findById(pos, null);
		return item != null ? item.name : null;
	}

	public ListItem getEntry(int pos)
	{
		MenuNode item = findById(pos, null);
		// Returns the ListItem the node was built from, or null when no node has the id.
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
	 * Updates the first node with the id and returns its group index, which is the parent group's
	 * index for a child. Returns 0 without notifying when nothing matches.
	 */
	synchronized public int set(int id, String name,
		Image action)
	{
		for (int i = 0, len = items.size(); i < len; i++)
		{
			MenuNode item = items.get(i);
			if (item.id == id)
			{
				item.name = name;
				item.icon = action;
				notifyChanged();
				return i;
			}
			else if (item.subItems != null)
			{
				for (int s = 0, slen = item.subItems.size(); s < slen; s++)
				{
					MenuNode si = item.subItems.get(s);
					if (si.id == id)
					{
						si.name = name;
						si.icon = action;
						notifyChanged();
						return i;
					}
				}
			}
		}

		return 0;
	}

	/**
	 * groupId is a position in items, not a node id; the group's children go with it.
	 */
	synchronized public void delete(int groupId)
	{
		items.remove(groupId);
		notifyChanged();
	}

	synchronized public void deleteAll()
	{
		items.clear();
		notifyChanged();
	}

	/**
	 * Item Adapter base methods
	 */

	public boolean hasStableIds()
	{
		// getGroupId and getChildId return node ids, falling back to the position only when the
		// indexes are out of range.
		return true;
	}

	public Object getChild(int groupPosition, int childPosition)
	{
		MenuNode item = items.get(groupPosition);
		if (item.subItems != null)
			return item.subItems.get(childPosition);
		// Groups without subItems have no children, so null is returned.
		return null;
	}

	public long getChildId(int groupPosition, int childPosition)
	{
		if (items.size() > groupPosition)
		{
			MenuNode item = items.get(groupPosition);
			if (item.subItems != null && item.subItems.size() > childPosition)
				return item.subItems.get(childPosition).id;
		}

		return childPosition;
	}

	public int getChildrenCount(int groupPosition)
	{
		if (items.size() > groupPosition)
		{
			MenuNode item = items.get(groupPosition);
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
			return items.get(groupPosition).id;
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
	 * Only ImageButtons get a listener. The holder is read from the row's tag at click time, so a
	 * recycled row reports its current node; an owner id below 0 falls back to the position, e.g.
	 * id -1 at position 3 sends 3.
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
							int id = ih.owner != null && ih.owner.id >= 0 ? ih.owner.id : position;
							onIconButtonClick(id, valuesHolder);
						}
					}
				});
		}
	}

	/**
	 * The layout depends on item.kind, which must be 0 to 6; any other value leaves view null. The
	 * kind is kept in the holder's kind so that views are reused only for the same kind.
	 */
	private View createView(int position, MenuNode item)
	{
		View view = null;

		ItemHolder th = new ItemHolder(item, position);
		th.kind = item.kind;

		switch(th.kind)
		{
			case 0:
				view = inflater
					.inflate(R.layout.list_item_text, null);
				break;

			case 1:
 				view = inflater
					.inflate(R.layout.list_item_icon_text, null);
				th.icon = (ImageView) view
					.findViewById(R.id.icon);
				break;

			case 2:
			case 3:
				view = inflater
					.inflate(R.layout.list_item_icon_text_info, null);
				th.icon = (ImageView) view
					.findViewById(R.id.icon);
				th.subtitle = (TextView) view
					.findViewById(R.id.text2);
				break;

			case 4:
				view = inflater
					.inflate(R.layout.list_item_icon_text_icon, null);
				th.icon = (ImageView) view
					.findViewById(R.id.icon);
				th.secondIcon = (ImageView) view
					.findViewById(R.id.icon2);
				break;

			case 5:
				view = inflater
					.inflate(R.layout.list_item_icon_text_icon_text, null);
				th.icon = (ImageView) view
					.findViewById(R.id.icon);
				th.secondIcon = (ImageView) view
					.findViewById(R.id.icon2);
				th.subtitle = (TextView) view
					.findViewById(R.id.text2);
				// Only kind 5 rows make their second icon clickable.
				bindClick(th.secondIcon, view);
				break;

			case 6:
				// A level of -1 or less picks the layout without a rating bar, leaving ratingBar
				// null so bindView skips it.
				if (item.level > -1)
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
				th.icon = (ImageView) view
					.findViewById(R.id.icon);
				th.subtitle = (TextView) view
					.findViewById(R.id.text2);
				break;
		}

		th.title = (TextView) view.findViewById(R.id.text);
		// The title's original padding is stored in its tag because bindView enlarges the top
		// padding for tall icons and must restore it when the view is reused.
		th.title.setTag(new int[]{th.title.getPaddingLeft(), th.title.getPaddingTop(),
			th.title.getPaddingRight(), th.title.getPaddingBottom()});
		view.setTag(th);
		return view;
	}

	private void bindView(MenuNode item, final ItemHolder th, final View holder)
	{
		int[] pad = (int[]) th.title.getTag();
		// Restoring first stops padding set for a previous tall-icon node from carrying over.
		th.title.setPadding(pad[0], pad[1], pad[2], pad[3]);

		if(item.selected)
		{
			th.title.setTextColor(0xf079a9ff);
			th.title.setPaintFlags(th.title.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		}
		else
		{
			th.title.setTextColor(textColor);
			th.title.setPaintFlags(th.title.getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
		}

		if (item.icon != null && th.icon != null)
		{
			th.icon.setImageBitmap(item.icon.bitmap);
			int itemHeight = item.icon.bitmap.getHeight();
			int minHeight = (int) th.title.getTextSize();

			// Example: icon height 40 and text size 16 give a top padding of (40 - 16) / 3 = 8,
			// with 2 on the other sides.
			if (itemHeight > minHeight)
				th.title.setPadding(2, (itemHeight - minHeight)/3, 2, 2);
		}
		else if (th.icon != null)
			th.icon.setImageDrawable(null);

		// With a secondary bitmap its height drives the padding. When only item.i is set, the
		// platform's "more" icon is shown and the height stays 0, so the padding is left
		// unchanged.
		if ((item.secondaryIcon != null || item.i) && th.secondIcon != null)
		{
			int itemHeight = 0;
			int minHeight = (int) th.title.getTextSize();

			if (item.secondaryIcon != null)
			{
				th.secondIcon.setImageBitmap(item.secondaryIcon.bitmap);
				itemHeight = item.secondaryIcon.bitmap.getHeight();
			}
			else
			{
				th.secondIcon.setImageResource(android.R.drawable.ic_menu_more);
			}

			if (itemHeight > minHeight)
				th.title.setPadding(2, (itemHeight - minHeight)/3, 2, 2);
		}

		if (item.hint != null && th.subtitle != null)
		{
			th.subtitle.setText(item.hint);
			th.subtitle.setTextColor(textColor);

			if (th.ratingBar != null)
			{
				// Three stars are shown with rating equal to level; level 0 or less hides the bar
				// but keeps its space.
				if (item.level > 0)
				{
					th.ratingBar.setNumStars(3);
					th.ratingBar.setRating((float)item.level);
					th.ratingBar.setVisibility(View.VISIBLE);

				}
				else
				{
					th.ratingBar.setNumStars(3);
					th.ratingBar.setVisibility(View.INVISIBLE);
				}
			}
		}

		th.title.setText(item.name);
		// Updating id and owner lets the click handler from bindClick see the node now shown in
		// this view.
		th.id = item.id;
		th.owner = item;
	}

	synchronized public View getGroupView(int position, boolean isExpanded,
		View convertView, ViewGroup parent)
	{
		ItemHolder ci = (ItemHolder) (convertView == null ? null : convertView.getTag());
		MenuNode item = items.get(position);

		View holder;
		// Each kind has its own layout and holder fields, so a view of another kind cannot be
		// rebound.
		if (ci != null && ci.kind == item.kind)
		{
			// Keeps the click fallback position in step with the group now shown.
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

		MenuNode item = items.get(groupPosition);
		// Without subItems the group node itself is rendered as the child.
		if (item.subItems != null)
			item = item.subItems.get(childPosition);

		View holder;

		if (ci != null && ci.kind == item.kind)
		{
			holder = convertView;
		}
		else
		{
			holder = createView(groupPosition, item);

			ci  = (ItemHolder) holder.getTag();
			// Indentation is half the icon width, or 16 when there is no icon. It is set only on
			// new views, so reused views keep their earlier indent.
			int indent = item.icon != null ? item.icon.getWidth() / 2 : 16;
			holder.setPadding(indent, 0, 0, 0);
		}

		bindView(item, ci, holder);

		return holder;
	}

	interface NodeMatcher
	{
		public boolean matches(MenuNode item);
	}

	/**
	 * An index array shorter than two is ignored. Matching checks a group before its children and
	 * before the next group, so the first match in that order wins; deeper levels are not
	 * searched.
	 */
	private MenuNode findNode(NodeMatcher nodeMatcher, int[] groupIndex)
	{
		if (groupIndex != null && groupIndex.length < 2)
			groupIndex = null;

		for (int i = 0, len = items.size(); i < len; i++)
		{
			MenuNode item = items.get(i);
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
					MenuNode si = item.subItems.get(s);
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

	private MenuNode findById(final int finalOrderId,
		int[] groups)
	{
		return findNode(new NodeMatcher()
			{
				public boolean matches(MenuNode item)
				{
					// Null entries never match.
					return item != null && item.id == finalOrderId;
				}
			}, groups);
	}

	/**
	 * Hook for clicks on the second icon of kind 5 rows; does nothing unless overridden.
	 */
	protected void onIconButtonClick(int id, View scrollView)
	{
	}
}
