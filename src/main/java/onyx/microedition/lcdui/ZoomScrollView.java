/*
 * A HorizontalScrollView that keeps a pinch-zoom scale and shares touch handling with the nearest
 * enclosing HorizontalScrollView. Each touch goes through normal scrolling, then the scale
 * detector, and the gesture detector's answer is returned. The touch listener and onOverScrolled
 * stop the outer scroller from intercepting while this view can still scroll or two pointers are
 * down, and let it intercept again at an edge. After the first layout the content is scrolled to
 * its horizontal center.
 */
package onyx.microedition.lcdui;

import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.HorizontalScrollView;

import javax.microedition.midlet.MIDlet;

public class ZoomScrollView extends HorizontalScrollView {
	private GestureDetector gestureDetector;
	private int centerOffset;
	private boolean centered;
	private float maxScale = 4;
	private float scale = 1;
	private int contentWidth;
	private ScaleGestureDetector scaleDetector;
	private ZoomScrollView self = this;
	private HorizontalScrollView parentScroll;
	private boolean multiTouch;
	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			return true;
		}
	}

	public ZoomScrollView() {
		super(MIDlet.a());
		gestureDetector = new GestureDetector(MIDlet.a(), new GestureListener());
		scaleDetector = new ScaleGestureDetector(MIDlet.a(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			public boolean onScale(ScaleGestureDetector detector) {
				// Scales multiply: scale 3 with factor 2 asks for 6, which setScale clamps to
				// maxScale.
				setScale(scale * detector.getScaleFactor());
				multiTouch = true;
				return true;
			}
		});
		
		// Keep the parent scroll view from intercepting touches on touch down
		// and on a second pointer going down
		setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				HorizontalScrollView parent = getParentScrollView();
				switch (event.getAction()) {
				case MotionEvent.ACTION_UP: 
					multiTouch = false;
					break;
					
				case MotionEvent.ACTION_DOWN: 
					if (parent != null) {
						// prevent parent scroller to steal our events
						parent.requestDisallowInterceptTouchEvent(true);
					}
					break;
					
				case MotionEvent.ACTION_MOVE:
					break;
					
				case MotionEvent.ACTION_POINTER_2_DOWN:
					if (parent != null) {
						parent.requestDisallowInterceptTouchEvent(true);
					}
					multiTouch = true;
					break;
					
				case MotionEvent.ACTION_POINTER_2_UP:
					multiTouch = false;
					break;
					
				default:
					break;
				}
				// do not consume the event
				return false;
			}
		});
	}


	public void setScale(float scale) {
		this.scale = scale;
		// The scale is clamped to [1, maxScale], so a request of 0.5 becomes 1. The width passed
		// on is the view width times the scale: 400 at 2.5 gives 1000.
		this.scale = Math.max(1, Math.min(this.scale, maxScale));
		int width = (int) (self.getWidth() * this.scale);
		onZoomChanged((double)this.scale, width);
	}

	public void setMaxScale(float scale) {
		this.maxScale = scale;
	}

	@Override
	protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
		HorizontalScrollView parent = getParentScrollView();
		if (parent != null) {
			
			if (!clampedX) {
				// not at an edge: keep touch events away from the parent
				parent.requestDisallowInterceptTouchEvent(true);
			} else if (!multiTouch) {
				// At an edge the parent may take over horizontal swipes, except during a pinch.
				parent.requestDisallowInterceptTouchEvent(false);
			}
		}
		super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
	}

	public void setView(View view) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// On Jelly Bean and later the content width is the view's minimum width; earlier
			// versions read its current width.
			contentWidth = view.getMinimumWidth();
		} else {
			contentWidth = view.getWidth();
		}
		addView(view);
	}

	/**
	 * Zoom state has changed
	 * @param zoom new scale
	 * @param width scaled width
	 */
	public void onZoomChanged(double zoom, int width) {
		invalidate();
	}

	private HorizontalScrollView getParentScrollView() {
		if (parentScroll == null) {
			ViewParent p = getParent();
			// this could prevent infintite loop
			int counter = 0;
			// Walks up at most 10 ancestors. The result is cached only when found, so a failed
			// search repeats on the next call.
			while (counter < 10 && !(p instanceof HorizontalScrollView)) {
				if (p != null) p = p.getParent();
				counter++;
			}
			if (p instanceof HorizontalScrollView) parentScroll = (HorizontalScrollView) p;
		}
		return parentScroll;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (!centered) {
			// Posted so it runs after layout completes: content 1000 wide in a 600 wide view
			// scrolls to 200. It runs only once because centered is set right away.
			post(new Runnable() {
				public void run() {
					int offset = (contentWidth - self.getWidth()) / 2;
					self.scrollTo(offset, 0);
					centerOffset = offset;
				}
			});
			centered = true;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// GestureListener returns true from onDown, so down events report as consumed and the rest
		// of the gesture keeps arriving.
		super.dispatchTouchEvent(ev);
		// let scaleGesture process here
		scaleDetector.onTouchEvent(ev);
		// the gesture detector decides whether the event is consumed
		return gestureDetector.onTouchEvent(ev);
	}

}
