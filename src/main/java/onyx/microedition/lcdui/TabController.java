/*
 * Builds a tabbed panel from Tab objects and shows or hides it through a PanelPresenter. It also
 * serves as a PopupHandler: onEvent shows the panel and dismiss hides it. addTab only marks the
 * tab set dirty. rebuildTabs inflates the layout on first use, recreates every tab spec while the
 * set is dirty, and resizes the root on each call. show and setHeader call rebuildTabs first, so
 * content and headerView exist before they are used. Each tab's tag is its index, which
 * createTabContent parses back to fetch that tab's content view.
 */
package onyx.microedition.lcdui;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import javax.microedition.ui.Image;
import javax.microedition.ui.Displayable;
import javax.microedition.ui.PanelPresenter;
import javax.microedition.midlet.MIDlet;

import onyx.app.R;
import shared.onyx.microedition.lcdui.PopupHandler;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.LayoutParams;
import shared.onyx.util.Logger;

public class TabController implements TabHost.TabContentFactory, PopupHandler {

	private DynamicArray<Tab> tabs = new DynamicArray<Tab>();
	private boolean tabsDirty = true;
	private LayoutInflater inflater = LayoutInflater.from(MIDlet.a());
	private int width = 0;
	View root;
	private LinearLayout content;
	private PanelPresenter panel;
	private TextView headerView;
	TabHost tabHost;
	private boolean visible;
	private int paddingTop = MIDlet.dpToPx(0);
	private int paddingBottom = MIDlet.dpToPx(0);
	private int itemHeight = 0;

	public TabController() {
	}

	private int computeWidth() {
		int w = MIDlet.getWidthPixels();
		int h = MIDlet.getHeightPixels();
		int minimumItemHeight = measureItemHeight();
		// Landscape takes 70% of the screen width, replaced by the measured item height when that
		// is nonzero and no larger. For example, 1280x720 gives 896, or 364 if the item height is
		// 364. Portrait uses the width less MIDlet.g_2.
		if (w > h) {
			// landscape mode
			int halfWidth = (int)(w * 0.7);
			if (minimumItemHeight != 0 && minimumItemHeight <= halfWidth) {
				return minimumItemHeight;
			}
			return halfWidth;
		} else {
			return w - MIDlet.g_2;
		}
	}
	
	private int computeHeight() {
		int w = MIDlet.getWidthPixels();
		int h = MIDlet.getHeightPixels();
		// Landscape uses the full height and portrait uses half of it, each minus both paddings,
		// which start at 0.
		if (w > h) {
			return h - paddingBottom - paddingTop;
		} else {
			return ((int)(h * 0.5)) - paddingBottom - paddingTop;
		}
	}

	private int measureItemHeight() {
		if (itemHeight == 0) {
			LayoutInflater inf = LayoutInflater.from(MIDlet.a());
			View item = inf.inflate(R.layout.list_item_icon_text_text, null);
			ImageView iv = (ImageView)item.findViewById(R.id.icon);
			TextView tv = (TextView)item.findViewById(R.id.text);
			TextView tv2 = (TextView)item.findViewById(R.id.text2);

			// Estimates the height from text sizes: 16 and 12 give 16 + 36 = 52. A MinItemHeight
			// property larger than that is multiplied by 6; otherwise the estimate is multiplied
			// by 7, so 52 gives 364. A property that fails to parse also takes the 7 path. A
			// result of 0 is not treated as cached and is measured again.
			int measuredHeight = (int)(tv.getTextSize() + tv2.getTextSize() * 3);
			try {
				int smallestHeight = Integer.valueOf(((MIDlet)MIDlet.a()).getAppProperty("MinItemHeight"));
				if (smallestHeight > measuredHeight) {
					measuredHeight = smallestHeight * 6;
				} else measuredHeight = measuredHeight * 7;
			} catch (Exception e) {
				// does not matter
				measuredHeight = measuredHeight * 7;
			}
			
			itemHeight = measuredHeight;
		}
		return itemHeight;
	}

	public TabController setWidth(int width) {
		this.width = width;
		return this;
	}

	private LayoutParams createTransition() {
		return new LayoutParams(LayoutParams.Alignment.ShiftFromBottom).setTopMargin(paddingBottom).setBottomMargin(paddingTop).setRightMargin(this.width).setBorder(
				computeWidth()).setLeftMargin(0);
	}

	/**
	 * Show tab controller
	 */
	public void show() {
		showWithTransition(createTransition());
	}

	private void showWithTransition(LayoutParams transition) {
		rebuildTabs();
		visible = true;
		getPresenter().show(transition);
	}

	/**
	 * Hide when done
	 */
	public void hide(boolean assertVisible) {
		visible = false;
		getPresenter().hide();
	}

	public boolean isShowing() {
		return visible;
	}

	public void addTab(Tab tab) {
		tabs.add(tab);
		tabsDirty = true;
	}

	private PanelPresenter getPresenter() {
		// The presenter keeps the content it receives when first created, so the first call must
		// come after rebuildTabs has inflated the layout, as show ensures.
		if (panel == null) {
			panel = new PanelPresenter(this.content);
		}
		return panel;
	}

	public void setHeader(String aHeader) {
		rebuildTabs();
		headerView.setText(aHeader);
	}

	private void rebuildTabs() {
		if (tabsDirty) {
			int id = 0;
			if (root == null) {
				root = inflater.inflate(R.layout.tabcontroller, null);
				tabHost = (TabHost) root.findViewById(R.id.tabcontroller_tabhost);
				this.content = (LinearLayout)root.findViewById(R.id.linearlayout_root);
				this.headerView = (TextView)root.findViewById(R.id.textview_header);	
				// LayoutParams takes width then height, so the root is computeHeight() wide and
				// computeWidth() less MIDlet.f_2 high.
				root.setLayoutParams(new LinearLayout.LayoutParams(computeHeight(), computeWidth() - MIDlet.f_2));
			}
			// setup() must run before tabs can be added. clearAllTabs drops the old specs so a
			// rebuild does not duplicate them.
			tabHost.setup();
			tabHost.clearAllTabs();

			for (Tab item : tabs) {
				TabHost.TabSpec spec = tabHost.newTabSpec(Integer.toString(id));
				Image icon = item.getIcon();
				if (icon != null) {
					spec.setIndicator(item.getTitle(), new BitmapDrawable(MIDlet.a.getResources(), icon.bitmap));
				} else spec.setIndicator(item.getTitle());
				spec.setContent(this);

				tabHost.addTab(spec);

				setTabPadding(id);
				// A tab without icon shows its title as text, white on the tab bar's dark blue.
				TextView title = (TextView) tabHost.getTabWidget().getChildAt(id).findViewById(android.R.id.title);
				if (title != null)
					title.setTextColor(0xFFFFFFFF);
				
				id++;
			}
			tabsDirty = false;
		}
		root.setLayoutParams(new LinearLayout.LayoutParams(computeHeight(), computeWidth() - MIDlet.f_2));
	}

	private void setTabPadding(int id) {
		try {
			tabHost.getTabWidget().getChildAt(id).setPadding(0, 0, 0, MIDlet.dpToPx(5));
		} catch (Exception e) {
			Logger.logError("Setting padding failed! " + this + " idx: " + id);
		}
	}

	public int getPreferredWidth() {
		return MIDlet.dpToPx(64);
	}

	public int getPreferredHeight() {
		return MIDlet.dpToPx(64);
	}

	@Override
	public View createTabContent(String tag) {
		int idx = Integer.parseInt(tag);
		return (View)tabs.elementAt(idx).getContent().getContentView();
	}

	@Override
	public void onEvent(Displayable dialog, int type, LayoutParams transition) {
		// show on event
		show();
	}

	@Override
	public void dismiss() {
		hide(true);
	}

}
