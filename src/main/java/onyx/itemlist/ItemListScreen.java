/*
 * Shows a scrolling list of product tiles, each an icon beside a price and a title, laid out two
 * to a row unless marked full width. Callers create Tile objects, add them with addItem and then
 * call layoutItems, which sorts them, rebuilds the container and pairs half-width tiles into rows,
 * padding a lone one with a blank placeholder. Tile widths come from the static screenWidth, set
 * by the constructor and on every resize.
 */
package onyx.itemlist;

import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import javax.microedition.ui.Image;
import javax.microedition.ui.LabelView;
import javax.microedition.ui.WidgetHost;
import javax.microedition.midlet.MIDlet;

import onyx.platform.AppInitializer;
import onyx.microedition.lcdui.SearchableBar;
import onyx.app.R;

import shared.onyx.microedition.lcdui.Alignment;
import shared.onyx.util.Background;
import shared.onyx.util.MathUtil;

public class ItemListScreen extends SearchableBar {

	/**
	 * Owns its row view; all its sizes derive from the icon height, and its sort key is order,
	 * then a unique creation id.
	 */
	public static class Tile implements Comparable {
		private LinearLayout row;
		private LabelView priceText;
		private TextView titleView;
		private ImageView iconView;
		private int width;
		private int textSize;
		public boolean fullWidth;
		private int unit;
		public int order = 1;
		private int itemId;

		@Override
		public int compareTo(Object another) {
			return compareOrder((Tile)another);
		}
		
		public Tile(Image icon, String title) {
			this.itemId = getNextId();
			row = new LinearLayout(MIDlet.a());
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER_VERTICAL);
			priceText = new LabelView();
			titleView = new TextView(MIDlet.a());
			// without an icon (a placeholder) the size of one: an empty icon name gives no image
			int height = icon != null ? icon.getHeight() : AppInitializer.getApp().getSizes().bigIcon.height;
			// Sizes scale from a quarter of the icon height: an icon 96 pixels high gives unit 24,
			// width 120 and price text size 72.
			height = height / 4;
			width = height * 5;
			textSize = height * 3;
			unit = height;
			
			// Icon
			LinearLayout panel = new LinearLayout(MIDlet.a());
			panel.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
			panel.setOrientation(LinearLayout.VERTICAL);
			panel.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			iconView = new ImageView(MIDlet.a());
			iconView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					onIconClicked();
				}
			});
			if (icon != null) {
				iconView.setImageBitmap(icon.bitmap);
			}
			iconView.setPadding(unit / 2, 4, 0, 4);
			row.addView(iconView);
			
			// Preis Text
			priceText.setText("00.00");
			priceText.setTextSize(textSize);
			priceText.setGravity(Gravity.CENTER);
			priceText.setTextColor(-16435096);
			priceText.setIncludeFontPadding(false);
			priceText.setPadding(0, 0, 0, 0);
			panel.addView(priceText);
			
			// Ergebnis Text
			titleView.setText(title);
			// The title is sized in pixels, one unit high, while the price size is passed to
			// LabelView as a bare number.
			titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, unit);
			titleView.setGravity(Gravity.CENTER);
			titleView.setTextColor(-16435096);
			titleView.setIncludeFontPadding(false);
			panel.addView(titleView);
			row.addView(panel);
			
			// Hintergrund
			row.setBackgroundResource(R.drawable.gradient_box);
			row.setClickable(true);
		}

		public void onIconClicked() {
		}

		/**
		 * Builds an icon at the big-icon size on white from a base64 string.
		 */
		private static Image loadIcon(String base64Image) {
			return AppInitializer.getApp().newImage(AppInitializer.getApp().getSizes().bigIcon, Background.WHITE, base64Image);
		}
		
		public void setPrice(String eur) {
			priceText.setText(eur);
		}
		
		public void setFullWidth(boolean fullWidth) {
			this.fullWidth = fullWidth;
			// Full-width tiles get twice the price text size; call before layoutItems so the row
			// placement matches.
			int txtSize = fullWidth ? textSize * 2 : textSize;
			priceText.setTextSize(txtSize);
		}
		
		public void setOrder(int order) {
			this.order = order;
		}
		
		public int compareOrder(Tile other) {
			if (other != null) {
				if (other.order != order) {
					// Orders are compared with the other tile first and ids with this tile first,
					// so the two keys sort in opposite directions; equal orders fall back to the
					// unique id, and a null other sorts this tile after it.
					return MathUtil.compare(other.order, order);
				}
				return MathUtil.compare(itemId, other.itemId);
			}
			return 1;
		}
		
		public void applyLayout() {
			// Height fits one line of price and one of title plus 6 pixels. Widths leave room for
			// the container's 5-pixel padding: with screenWidth 720 a full tile is 710 wide and a
			// half tile 355, plus a 6-pixel right margin.
			int height = priceText.getLineHeight() + titleView.getLineHeight() + 6;
			int width = fullWidth ? screenWidth - 10 : screenWidth / 2 - 5;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
			params.rightMargin = fullWidth ? 0 : 6;
			params.topMargin = 6;
			row.setLayoutParams(params);
		}
		
		public Object getView() {
			return row;
		}
	}
	
	/**
	 * Shared by all tiles of every screen, so ids rise in creation order.
	 */
	private static int idCounter;

	private static int getNextId() {
		idCounter++;
		return idCounter;
	}
	
	private ScrollView scrollView = new ScrollView(MIDlet.a());
	private LinearLayout itemContainer = new LinearLayout(getContext());
	private ArrayList<Tile> items;
	/**
	 * Static, so the latest constructor or resize sets the width for tiles of every screen.
	 */
	private static int screenWidth;
	
	public ItemListScreen(String title) {
		super(title, false, true);
		itemContainer.setOrientation(LinearLayout.VERTICAL);
		itemContainer.setPadding(5, 5, 5, 5);
		scrollView.addView(itemContainer);
		items = new ArrayList<ItemListScreen.Tile>();
		screenWidth = WidgetHost.getWidgetsWidth();
		setContentView(scrollView);
	}

	@Override
	public String getIconName() {
		return null;
	}

	@Override
	public void setAlignment(Alignment alignment) {
	}

	public void addItem(Tile tile) {
		// Neither adding nor clearing touches the views; call layoutItems to show the change.
		items.add(tile);
	}
	
	public void clearItems() {
		items.clear();
	}
	
	@Override
	public void onAreaResized(int width, int height) {
		super.onAreaResized(width, height);
		screenWidth = width;
		layoutItems();
	}
	
	public void layoutItems() {
		Tile prev = null;
		Collections.sort(items);
		itemContainer.removeAllViews();
		for (Tile item : items) {
			View view = (View) item.getView();
			// Half-width tiles still sit in the row layouts from the previous pass, and Android
			// refuses to add a view that already has a parent, so each is detached first.
			if (view.getParent() instanceof LinearLayout) {
				((LinearLayout) view.getParent()).removeView(view);
			}
			// A full-width tile closes any waiting half tile with a placeholder: half A, full B,
			// half C, half D, half E give rows [A, blank], B, [C, D], [E, blank].
			if (item.fullWidth) {
				if (prev != null) {
					addRow(prev, null);
					prev = null;
				}
				item.applyLayout();
				itemContainer.addView(view);
			} else {
				if (prev != null) {
					addRow(prev, item);
					prev = null;
				} else {
 					prev = item;
				}
			}
		}
		if (prev != null) {
			addRow(prev, null);
		}
	}
	
	private void addRow(Tile left, Tile right) {
		if (left == null) {
			left = createPlaceholder();
		}
		if (right == null) {
			right = createPlaceholder();
		}
		LinearLayout row = new LinearLayout(getContext());
		left.applyLayout();
		row.addView((View)left.getView());
		right.applyLayout();
		row.addView((View)right.getView());
		itemContainer.addView(row);
	}

	private Tile createPlaceholder() {
		Tile tile = new Tile((Image)null,"");
		tile.priceText.setTextColor(0xffffff);
		return tile;
	}

}
