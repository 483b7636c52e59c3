/*
 * Pages a row of widget views horizontally. The single LinearLayout added through addView holds
 * the pages, each one page width wide, and currentPage selects the page scrolled into view at
 * currentPage * pageWidth. Touches go first to an optional WidgetTouchListener, then to a
 * GestureDetector. On release, onTouch snaps to the neighbouring page when the drag passed a tenth
 * of the page width, then notifies the Refreshable listener. updateLayout resizes the scroller and
 * every page when the available area changes, and the id and view lookups refresh the shared
 * childCount field that the swipe logic reads.
 */
package javax.microedition.ui;

import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.WidgetTouchListener;

public class WidgetPager extends HorizontalScrollView implements GestureDetector.OnGestureListener, View.OnTouchListener
	{
	private int scrollX = 0;
	private int pageSpacing = 0;
	/**
	 * Cached count of container children, refreshed by updateLayout and the lookup methods;
	 * onTouch reads it without refreshing.
	 */
	private int childCount=0; 
	private Refreshable listener;
	private int currentPage=0;
	
	private float touchStartX=0;
	/**
	 * Set false once the first ACTION_MOVE records touchStartX and reset on ACTION_UP, so the
	 * start point comes from the first move, not from ACTION_DOWN.
	 */
	private boolean firstMove = true;
	private int pageWidth = 0;
	private LinearLayout container;
	private boolean flingDisabled = true;
	private Display display;
	private int lastHeight;
	private int lastWidth;
	
	private GestureDetector gestureDetector;
	private WidgetTouchListener widgetTouchListener;

	private float lastTouchX;
	
	public WidgetPager()
		{
		super(MIDlet.getInstance());
		this.display = ((WindowManager) MIDlet.getInstance().getSystemService("window")).getDefaultDisplay();
		// At this point container is still null, so only the scroller's own layout params are set.
		refresh();
		}
	
	public WidgetPager(int pageSpacing)
		{
		this();
		this.pageSpacing = pageSpacing;
		this.pageWidth = WidgetHost.getWidgetsWidth();
		
		// Only this constructor creates the gesture detector and registers onTouch; the
		// no-argument one leaves both unset.
		this.gestureDetector = new GestureDetector(this);
        this.setOnTouchListener(this);        
		}
	
	public void setWidgetSystemTouchListener(WidgetTouchListener listener)
		{
		this.widgetTouchListener = listener;		
		}
	
	public void refresh()
		{
		updateLayout(false);
		}
	
	public void setListener(Refreshable ref){
		listener = ref;
	}
	

	private void notifyPageChanged()    
	    {
	    if(listener != null)
	        {
	        listener.refresh();
	        }
	    }
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
		{
		if(ev.getAction() == MotionEvent.ACTION_DOWN)
			{
			if(widgetTouchListener != null)
				{
				// On ACTION_DOWN the widget system listener sees the coordinates first. If it
				// handles them, the pager intercepts the gesture and no child receives it.
				if(widgetTouchListener.handleTouch((int)ev.getX(),(int)ev.getY()))
					{
					return true;
					}
				}
			}
		return super.onInterceptTouchEvent(ev);
		}
	
	
	public void updateLayout(boolean fullScreen)
		{
		int width = (fullScreen ? display.getWidth() : WidgetHost.getWidgetsWidth());
		int height = (fullScreen ? display.getHeight() - MIDlet.f_2 : WidgetHost.getWidgetsHeight());
		
		// Compared before the status bar height is removed, so an unchanged area returns early
		// without touching params or pages.
		if(lastWidth == width && lastHeight == height)
			{
			return;
			}
		
		lastWidth = width;
		lastHeight = height;
		
		// Orientation 0 is treated as landscape here.
		boolean inLandscapeMode = MIDlet.getOrientation() == 0;
		
		ViewGroup.LayoutParams params = getLayoutParams();
		// The status bar height is removed except in landscape without full screen. Example:
		// portrait with a widget area of 1080x1500 and a status bar of 60 gives pages 1080 wide
		// and 1440 high.
		if(inLandscapeMode == false || fullScreen)
			{
			height -= WidgetHost.statusBarHeight;
			}
		
		if (params != null)
			{
			// In landscape the scroller spans its parent's width, while the pages still use width.
			if(inLandscapeMode)
				{
				params.height = height;
				params.width = ViewGroup.LayoutParams.MATCH_PARENT;
				}
			else
				{
				params.height = height;
				params.width = width;
				}
			}
		else
			{
			if(inLandscapeMode)
				{
				setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
				}
			else
				{
				setLayoutParams(new FrameLayout.LayoutParams(width, height));
				}
			}

		if (container != null)
			{
			childCount = container.getChildCount();
			for (int i = 0; i < childCount; i++)
				{
				// Every child is cast to Widget when resized, so the container must hold only
				// Widget views.
				View view = container.getChildAt(i);
				ViewGroup.LayoutParams l = view.getLayoutParams();

				// Zero or negative sizes leave the child's size and pageWidth unchanged.
				if(height > 0)
					{
					if(l != null) l.height = height;
					view.setMinimumHeight(height);
					}
			
				if(width > 0)
					{
					if(l != null) l.width = width;
					pageWidth = width;
					view.setMinimumWidth(width);
					}
				
				((Widget)view).onAreaResized(width, height);
				}
			}
		
		}
	
	public void refreshCurrentView()
		{
		View currentView = getCurrentView();
		if(currentView != null)
			{
			setCurrentView(currentView);
			}
		}
	
	
	public void setCurrentWidgetById(String id)
		{
		int index = indexOfWidget(id);
		childCount = container.getChildCount();
		// An unknown id gives -1 and leaves the current page as is.
		if(index >= 0 && index < childCount)
			{
			View currentView = container.getChildAt(index);
			setCurrentView(currentView);
			}	
		}
	
	private int indexOfWidget(String id)
		{
		if(id == null) return -1;
		
		View widget = null;
		childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++)
			{
			widget = container.getChildAt(i);
			if(widget instanceof Widget)
				{
				if(((Widget)widget).getWidgetId().equals(id))
					{
					return i;
					}
				}
			}
		return -1;
		}
	
	public Widget findWidgetById(String id)
		{
		if(id != null)
			{
			View widget = null;
			childCount = container.getChildCount();
			for (int i = 0; i < childCount; i++)
				{
				widget = container.getChildAt(i);
				if(widget instanceof Widget)
					{
					Widget w = (Widget)widget;
					if(w.getWidgetId().equals(id))
						{
						return w;
						}
					}
				}
			}
		return null;
		}
	
	
	
	public void setCurrentView(View view)
		{
// Focus moves even when the view is not one of the pages. The keyboard is hidden whenever the
// index differs from currentPage, including -1.
view.requestFocus();		
		
		int index = this.indexOfView(view);
		if(index != this.currentPage)
			{
			MIDlet.hideKeyboard(null);
			}
		if (index != -1)
			{
			currentPage = index;
			scrollX = currentPage * pageWidth;
			WidgetPager pager = this;
			// The scroll is posted so it runs after pending layout; for page 2 with a page width
			// of 1080 it scrolls to 2160.
			post(new Runnable()
				{
				@Override
				public void run()
					{
					((HorizontalScrollView)pager).scrollTo(WidgetPager.this.scrollX, 0);
					}				
				});
			}
		}
	
	private int indexOfView(View view)
		{
		childCount = container.getChildCount();
		for (int i = 0; i < childCount; i++)
			{
			if(view == container.getChildAt(i))
				{
				return i;
				}
			}

		return -1;
		}
	
	public View getCurrentView()
		{
		// Returns null when currentPage is outside the container, as ViewGroup.getChildAt does for
		// out-of-range indexes.
		return container.getChildAt(currentPage);
		}
	
	public boolean isCurrentView(View view)
		{
		if(container.getChildCount() > currentPage)
			{
			return view == container.getChildAt(currentPage);
			}
		
		return false;		
		}
	
	public int getScrollViewCount()
		{
		return container.getChildCount();
		}
	
	@Override
	public void addView(View view)
		{
		// The last view added becomes the container and must be a LinearLayout; pages are then
		// added to it, not to the pager.
		super.addView(view);
		container = (LinearLayout)view;
		}
	
	
	@Override
	public void removeView(View view)
		{
		int viewIndex = indexOfView(view);
		if(viewIndex != -1)
			{
			// Keeps the same page selected when an earlier page is removed: with page 3 current,
			// removing page 1 makes it page 2. Removing the current page leaves the index on the
			// page that follows.
			if(this.currentPage > viewIndex)
				{
				currentPage--;
				}
			// Pages live in the container, so removal happens there and the pager's own child
			// stays.
			container.removeView(view);
			}
		}
	
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
		{
		if (gestureDetector.onTouchEvent(event))
			{
			return true;
			}

		// Only ACTION_UP returns true. During moves, false lets the scroll view's own touch
		// handling drag the content.
		Boolean ret = false;
		int x = (int)event.getRawX();

		switch (event.getAction())
			{
			case MotionEvent.ACTION_MOVE:
				if (firstMove == true)
					{
					touchStartX = x;
					firstMove = false;
					}
				
				break;

			case MotionEvent.ACTION_UP:
				firstMove = true;
				lastTouchX = x;
				
				// A drag counts as a swipe beyond a tenth of the page width: 1080 pixels needs
				// more than 108. A shorter drag snaps back to the current page.
				int swipeDiff = pageWidth/10;

				if ((touchStartX - lastTouchX) > swipeDiff) 					// Right
					{
					// Swipes keep currentPage within 0 to childCount - 1.
					if (currentPage < (childCount - 1))
						{
						currentPage++;
						View view = this.getCurrentView();
						MIDlet.hideKeyboard(null);
						}
					}
				else  if ((lastTouchX - touchStartX) > swipeDiff) 				// Left
					{
					if (currentPage > 0)
						{
						currentPage--;
						View view = this.getCurrentView();
						MIDlet.hideKeyboard(null);
						}
					}				
				
				scrollX = currentPage * pageWidth;
				smoothScrollTo(scrollX,0);
				
				// The listener is told on every release, even when the page did not change.
				notifyPageChanged();

				ret = true;
				break;
			}

		return ret;
		}
	
	
	@Override
	public boolean onDown(MotionEvent e)
		{
		return false;
		}
	
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
		{
		if (flingDisabled)
			{
			return false;
			}

		boolean result = false;
		if ((e1 != null) && (e2 != null))
			{
			// A fling needs more than 300 pixels of horizontal travel and a horizontal speed above
			// 300, in either direction.
			if (e1.getX() - e2.getX() > 300 && Math.abs(velocityX) > 300)
				{
				if (currentPage < childCount)
					{
					currentPage++;
					}

				result = true;
				}
			else if (e2.getX() - e1.getX() > 300 && Math.abs(velocityX) > 300)
				{
				if (currentPage > 0)
					{
					currentPage--;
					}

				result = true;
				}		

			scrollX = currentPage * pageWidth;
			
			smoothScrollTo(0,scrollX);
				
			notifyPageChanged();				
			}

		return result;
		}
	
	@Override
	public void onLongPress(MotionEvent e)
		{
		}
	
    @Override
    public boolean onScroll(MotionEvent e1, 
    		MotionEvent e2, float distanceX, float distanceY)
    	{
	    
    	return false;
    	}
	
    @Override  
    public boolean onSingleTapUp(MotionEvent e)  
    	{
    	return false;
    	}
    
    @Override
    public void onShowPress(MotionEvent e)
    	{
    	}

	}
