package javax.microedition.ui;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.WidgetTouchListener;

/**
 * The frame a canvas is shown in: the canvas, beside it (landscape) or below it (portrait) the
 * widget area (an icon bar over a pager of widgets), and over both the views attached later and a
 * busy sign. Widget mode 0 hides the widget area, 1 splits the screen with the canvas, 2 gives it
 * the whole screen.
 */
public class WidgetHost extends FrameLayout
{
	/** Height of the status bar, taken off the widget area in portrait. */
	public static int statusBarHeight;

	private final LinearLayout split;
	private final FrameLayout canvasArea;
	private final LinearLayout widgetArea;
	private final IconBar iconBar;
	private final WidgetPager pager;
	private final LinearLayout pages;
	private final ProgressBar busy;
	private View canvas;
	private int widgetMode;
	private boolean buttons3d;

	public WidgetHost()
	{
		super(MIDlet.a());
		statusBarHeight = MIDlet.f_2;
		boolean landscape = MIDlet.getOrientation() == 0;

		split = new LinearLayout(MIDlet.a());
		split.setOrientation(landscape ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
		addView(split, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		canvasArea = new FrameLayout(MIDlet.a());
		split.addView(canvasArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f));

		widgetArea = new LinearLayout(MIDlet.a());
		widgetArea.setOrientation(LinearLayout.VERTICAL);
		iconBar = new IconBar();
		widgetArea.addView(iconBar, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		pager = new WidgetPager(0);
		pages = new LinearLayout(MIDlet.a());
		pages.setOrientation(LinearLayout.HORIZONTAL);
		pager.addView(pages);
		pager.setListener(new Refreshable()
		{
			@Override
			public void refresh()
			{
				iconBar.populate(pages, getCurrentWidgetId());
			}
		});
		widgetArea.addView(pager, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
		split.addView(widgetArea, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, 1f));

		busy = new ProgressBar(MIDlet.a());
		busy.setIndeterminate(true);
		addView(busy, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
				Gravity.CENTER));

		setWidgetMode(0);
		setOverlayVisible(false);
	}

	/** Width of the widget area: the screen's in portrait, half of it in landscape. */
	public static int getWidgetsWidth()
	{
		return MIDlet.getOrientation() == 0 ? MIDlet.getWidthPixels() / 2 : MIDlet.getWidthPixels();
	}

	/**
	 * Height of the widget area: the screen's less the status bar in landscape, half of that in
	 * portrait.
	 */
	public static int getWidgetsHeight()
	{
		int height = MIDlet.getHeightPixels() - MIDlet.f_2;
		return MIDlet.getOrientation() == 0 ? height : height / 2;
	}

	/**
	 * The first view attached is the canvas; later views lie over canvas and widgets. Returns
	 * whether the view was added.
	 */
	public boolean attach(Object view)
	{
		if (!(view instanceof View) || ((View) view).getParent() != null)
			return false;
		if (canvas == null)
		{
			canvas = (View) view;
			canvasArea.addView(canvas, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		else
		{
			addView((View) view, getChildCount() - 1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
		}
		return true;
	}

	/** Takes a view attached over canvas and widgets away again; returns whether it was there. */
	public boolean detach(Object view)
	{
		if (!(view instanceof View) || ((View) view).getParent() != this)
			return false;
		removeView((View) view);
		return true;
	}

	/** Shows or hides the busy sign over the screen. */
	public void setOverlayVisible(boolean visible)
	{
		busy.setVisibility(visible ? VISIBLE : GONE);
		if (visible)
			busy.bringToFront();
	}

	public void set3dButtonModus(boolean enabled)
	{
		buttons3d = enabled;
	}

	public boolean is3dButtonModus()
	{
		return buttons3d;
	}

	/**
	 * Adds the widget's view as a page. A background add keeps the current page, any other add
	 * turns to the new page.
	 */
	public void addWidgetView(View view, boolean isBackgroundTouch)
	{
		if (view.getParent() != pages)
		{
			if (view.getParent() instanceof ViewGroup)
				((ViewGroup) view.getParent()).removeView(view);
			int width = getWidgetsWidth();
			int height = getWidgetsHeight();
			pages.addView(view, new LinearLayout.LayoutParams(width, height));
			if (view instanceof Widget)
				((Widget) view).onAreaResized(width, height);
		}
		if (!isBackgroundTouch)
			pager.setCurrentView(view);
		iconBar.populate(pages, getCurrentWidgetId());
	}

	public void removeWidgetView(View view)
	{
		pager.removeView(view);
		iconBar.populate(pages, getCurrentWidgetId());
	}

	public void setWidgetSystemTouchListener(WidgetTouchListener listener)
	{
		pager.setWidgetSystemTouchListener(listener);
	}

	public boolean isWidgetModeActive()
	{
		return widgetMode != 0;
	}

	public boolean hasWidget(Widget widget)
	{
		return widget != null && pager.findWidgetById(widget.getWidgetId()) != null;
	}

	/** 0 hides the widget area, 1 splits the screen, 2 shows only the widgets. */
	public void setWidgetMode(int mode)
	{
		widgetMode = mode;
		widgetArea.setVisibility(mode == 0 ? GONE : VISIBLE);
		canvasArea.setVisibility(mode == 2 ? GONE : VISIBLE);
		pager.updateLayout(mode == 2);
	}

	public int getCurrentWidgetMode()
	{
		return widgetMode;
	}

	/** The id of the widget on the current page, null when there is none. */
	public String getCurrentWidgetId()
	{
		View current = pages.getChildCount() > 0 ? pager.getCurrentView() : null;
		return current instanceof Widget ? ((Widget) current).getWidgetId() : null;
	}

	public void setCurrentWidgetById(String id)
	{
		pager.setCurrentWidgetById(id);
		iconBar.populate(pages, getCurrentWidgetId());
	}
}
