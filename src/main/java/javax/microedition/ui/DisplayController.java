/*
 * Bridges MIDlet-style display calls onto one Android activity. It picks a size class and font
 * scale from the screen, manages three wake locks and vibration, and routes the current
 * Displayable to the screen. setCurrentDisplayable stores the target and then runs run() on the UI
 * thread. run() closes a stale dialog held in MIDlet.b_4, then either focuses a Widget, installs a
 * View as content, or shows a Dialog through showDialogView. The widget methods act only when
 * currentView, the last content view set by showView, is a WidgetHost; otherwise they do nothing
 * or return a neutral value.
 */
package javax.microedition.ui;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Build;
import android.os.PowerManager;
import android.os.Vibrator;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.Alignment;
import shared.onyx.microedition.lcdui.OverlayListener;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.microedition.lcdui.WidgetSystemState;
import shared.onyx.microedition.lcdui.WidgetTouchListener;
import shared.onyx.util.Logger;

public class DisplayController implements Runnable, OverlayListener
	{
	Vibrator vibrator;
	Activity activity;
	public boolean dialogShowing;
	public Display display;
	PowerManager powerManager;
	/**
	 * Stored by setCurrentAndNext and cleared by run() once it equals currentDisplayable.
	 */
	Displayable nextDisplayable;
	public Toast toast;
	Displayable currentDisplayable;
	PowerManager.WakeLock dimWakeLock;
	PowerManager.WakeLock brightWakeLock;
	PowerManager.WakeLock screenWakeLock;
	/**
	 * Captured when the field initialiser runs, so isUiThread only gives a correct answer if the
	 * controller is built on the UI thread.
	 */
	public Thread uiThread = Thread.currentThread();
	/**
	 * Shared instance kept by getInstance; run() does nothing while it is null.
	 */
	public static DisplayController instance;
	public View currentView;
	/**
	 * Ranges from 1 to 6 and is set once in the constructor from the longer screen side and the
	 * density.
	 */
	public int sizeClass;
	
	
	public DisplayController(MIDlet midlet)
		{
		activity = midlet;
		vibrator = (Vibrator) activity.getSystemService("vibrator");
		display = ((WindowManager) activity.getSystemService("window")).getDefaultDisplay();
		powerManager = (PowerManager)activity.getSystemService("power");
		dimWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ape:DimTag");
		brightWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "ape:BrightTag");
		//noinspection deprecation
		screenWakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "ape:ScreenTag");
		Window win = activity.getWindow();
		if(win != null && Build.VERSION.SDK_INT >= 26)
			{
			win.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			win.setNavigationBarColor(Color.BLACK);
			win.setStatusBarColor(Color.BLACK);
			}
		
		float scale = midlet.getResources().getDisplayMetrics().density;
		// This is the longer side in raw pixels as Display reports it, not divided by density.
		// Example: a 1080x2340 screen at density 2.75 gives 2340, passes the > 2000 test and
		// yields class 6 with font scale 3. A 1280x800 screen at density 1.0 gives 1280, fails
		// every density test and yields class 3 with scale 2.
		int dpWidth = (display.getHeight() > display.getWidth() ? display.getHeight() : display.getWidth());
		
		// Below 600 the font scale is left untouched; only classes 3 to 6 call Font.setScale.
		if(dpWidth < 400)
			{
			sizeClass = 1;
			}
		else if(dpWidth < 600)
			{
			sizeClass = 2;
			}
		else
			{
			if(scale > 1.7f && dpWidth > 2000)
				{
				sizeClass = 6;
				Font.setScale(3);
				}
			else if(scale > 1.7f && dpWidth > 1500)
				{
				sizeClass = 5;
				Font.setScale(3);
				}
			else if(scale > 1.7f && dpWidth > 900)
				{
				sizeClass = 4;
				Font.setScale(3);
				}
			else 
				{
				sizeClass = 3;
				Font.setScale(2);
				}
			}
		}
	
	
	public boolean isPowerSaveOn()
		{
		// isPowerSaveMode exists only from Lollipop on, so earlier versions report no power
		// saving.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) 
			return false;
		if (powerManager != null && powerManager.isPowerSaveMode())
			{
			return true;
			} 
		else 
			{
			return false;
			}
		}
	
	@SuppressWarnings("deprecation")
	public void setScreenOn(boolean on)
		{
		// The lock is always released first. A repeated call with true therefore releases and
		// retakes it, and a call with false leaves it released with the lock-screen flags cleared.
		if(screenWakeLock.isHeld())
			{
			screenWakeLock.release();
			Window win = activity.getWindow();
			if(win != null)
				{
				win.clearFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
				win.clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
			}
		// While the MIDlet is in the background the lock is not retaken, so the screen is not
		// woken from there.
		if(on && MIDlet.isInBackground() == false)
			{
			screenWakeLock.acquire();
			Window win = activity.getWindow();
			if(win != null)
				{
				win.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
				}
			}
		}
	
	public static DisplayController getInstance(MIDlet midlet)
		{
		// A new controller replaces the shared one when a non-null MIDlet differs from the stored
		// activity. With a null argument the existing instance, possibly null, is returned
		// unchanged.
		instance = ((midlet != null && (instance == null || instance.activity != midlet)) ? new DisplayController(midlet) : instance);
		return instance;
		}
	
	/**
	 * Precedence is the open dialog, then the focused view if it is a Displayable, then the stored
	 * displayable.
	 */
	public Displayable getCurrentDisplayable()
		{
		if(MIDlet.b_4 != null) return MIDlet.b_4;
		Object currentView = activity.getCurrentFocus();
		return (currentView instanceof Displayable) ? (Displayable) currentView : currentDisplayable;
		}
	
	public void setCurrentDisplayable(Displayable widget)
		{
		currentDisplayable = widget;
		
		// Form and List are still stored and shown below. The exception is thrown and caught at
		// once, only so the logged error carries a stack trace.
		if(widget instanceof FormWidget || widget instanceof ListWidget) try
			{
			throw new RuntimeException("Please do not use setCurrent(...) for Form and List, use showDisplayable(...) instead!");
			} 
		catch (Exception e)
			{
			Logger.logErrorWithCause("Invalid Displayable " + widget, e);
			}
		
		// run() touches views and the activity, so off the UI thread it is posted rather than
		// called.
		if (!isUiThread())
			{
			activity.runOnUiThread(this);
			}
		else
			{
			run();
			}
		}
	
	public boolean isUiThread()
		{
		return uiThread == Thread.currentThread();
		}
		
	@Override
	public void run()
		{
		if (instance == null) return;
		
		// Clears the next displayable (b) once it has become the current displayable.
		if (currentDisplayable == nextDisplayable) nextDisplayable = null;
		// A dialog that is no longer the current displayable is closed, and managed dialog 0, the
		// one showDialogView opens, is removed before the new target is shown.
		if (MIDlet.b_4  != null && MIDlet.b_4 != currentDisplayable)
			{
			MIDlet.b_4.close();
			
			activity.removeDialog(0);
			MIDlet.b_4 = null;
			}
		
		Object view = null;
		if (currentDisplayable  != null) view = currentDisplayable.getView();
		
		// A Displayable that is itself an Activity is not shown here.
		if (currentDisplayable  instanceof Activity) return;
		if (view instanceof Widget)
			{
			if (activity.getCurrentFocus() != view) ((Widget)view).setInputFocus(true);
			}
		else if(view instanceof View)
			{
			showView(view);
			}
		else if (!dialogShowing && view instanceof Dialog)
			{
			showDialogView(currentDisplayable);
			}
		}	
	
	public void showDialogView(Displayable widget)
		{
		Displayable widgetView;
		Object contentView;

		Object view = null;
		if (widget != null) view = widget.getView();
		MIDlet.b_4 = widget;
		widgetView = MIDlet.b_4;
		if (widgetView != null)
			{
			// A dialog already on screen is only redrawn through its content view; otherwise the
			// activity's managed dialog 0 is shown.
			if (widgetView.isShown())
				{
				contentView = widgetView.getContentView();
				if (contentView != null) ((View)contentView).invalidate();
				}
			else
				{
				activity.showDialog(0);
				}
			}
		}
	
	public void showView(Object view)
		{
		if (activity.getCurrentFocus() != view)
			{
			View currentView = (View)view;
			
			// For a CanvasView the wrapping layout view becomes the content view, while focus
			// still goes to the canvas itself.
			if(view instanceof CanvasView)
				{
				currentView = ((CanvasView)view).getLayoutView(); 
				}
			
			// setContentView is skipped when the same view is already installed, so the view tree
			// is not rebuilt.
			if(this.currentView != currentView)
				{
				activity.setContentView(currentView);
				this.currentView = currentView;
				}
			((View)view).requestFocus();
			}
		}
	
	
	public void setCurrentAndNext(Alert current,Displayable newNext)
		{
		setCurrentDisplayable((Displayable) current);
		// Set after setCurrentDisplayable, so a run() called directly on the UI thread sees the
		// old value and cannot clear the new one.
		nextDisplayable = newNext;
		}
	
	public void runOnUiThread(Runnable r)
		{
		activity.runOnUiThread(r);
		}
	
	public boolean setWakeLockMode(int mode)
		{
		// Mode 0 holds no lock, 1 holds only the dim lock and 2 only the bright lock. Any other
		// mode changes nothing, and the result is true in every case.
		switch(mode)
			{
			case 0:
				if(dimWakeLock.isHeld())
					{
					dimWakeLock.release();
					}
				if(brightWakeLock.isHeld())
					{
					brightWakeLock.release();
					}				
				break;
		
			case 1:
				if(brightWakeLock.isHeld())
					{
					brightWakeLock.release();
					}
				if(!dimWakeLock.isHeld()) dimWakeLock.acquire();
				break;
				
			case 2:
				if(dimWakeLock.isHeld())
					{
					dimWakeLock.release();
					}
				if(!brightWakeLock.isHeld()) brightWakeLock.acquire();
				break;
			}
		
		return true;		
		}
	
	public boolean vibrate(int milliseconds)
		{
		vibrator.vibrate(milliseconds );
		return true;
		}
	
	/**
	 * The mode argument is ignored; the full display width, and below the height, are returned.
	 */
	public int getBestImageWidth(int mode)
		{
		return display.getWidth();
		}
	
	public int getBestImageHeight(int mode)
		{
		return display.getHeight();
		}
	
	@Override
	public void setOverlayVisible(boolean visible)
		{
		if(currentView instanceof WidgetHost)
			{
			((WidgetHost)currentView).setOverlayVisible(visible);
			}		
		}
	
	public void set3dButtonMode(final boolean enabled)
		{
		if(currentView instanceof WidgetHost)
			{
			if(!isUiThread())
				{
				// The host is checked again inside the posted task, since currentView may change
				// before it runs.
				activity.runOnUiThread(new Runnable() 
					{
					@Override
					public void run()
						{
						if(DisplayController.this.currentView instanceof WidgetHost) ((WidgetHost)DisplayController.this.currentView).set3dButtonModus(enabled);
						}
					});
				}
			else
				{
				((WidgetHost)currentView).set3dButtonModus(enabled);
				}	
			}
		}
	
	public void addWidget(Widget widget, boolean isBackgroundTouch)
		{
		if(widget == null) return;
		
		try
			{
			View view = null;
			if(widget instanceof View)
				{
				view = (View)widget;
				}
			else if(widget instanceof Displayable)
				{
				// A Displayable widget contributes its view, which must be an android View or the
				// cast throws into the catch below.
				view = (View)((Displayable)widget).getView();;
				}
			
			if(view != null)
				{
				if(currentView instanceof WidgetHost)
					{
					((WidgetHost)currentView).addWidgetView(view, isBackgroundTouch);
					// Added widgets are aligned to start, while removeWidget aligns removed ones
					// to end.
					widget.setAlignment(Alignment.start);				
					}
				}
	
			} 
		catch (Exception e)
			{
			// Failures are logged with the widget id and not rethrown.
			Logger.logErrorWithCause("add Widget failed! '" + e.getMessage() + "' " + widget.getWidgetId(), e);
			}
		}
	
	public void setWidgetTouchListener(WidgetTouchListener touchHandler)
		{
		if(currentView instanceof WidgetHost)
			{
			((WidgetHost)currentView).setWidgetSystemTouchListener(touchHandler);
			}
		}
	
	
	public void removeWidget(Widget widget)
		{
		if(widget == null) return;
		
		View view = null;
		if(widget instanceof View)
			{
			view = (View)widget;
			}
		else if(widget instanceof Displayable)
			{
			view = (View)((Displayable)widget).getView();;
			}
		
		if(view != null)
			{
			if(currentView instanceof WidgetHost)
				{
				((WidgetHost)currentView).removeWidgetView(view);
				widget.setAlignment(Alignment.end);
				}		
			}
		}
	
	public boolean isWidgetModeActive()
		{
		if(currentView instanceof WidgetHost)
			{
			return ((WidgetHost)currentView).isWidgetModeActive();	
			}
		
		return false;
		}
	
	public boolean containsWidget(Widget widget)
		{
		if(currentView instanceof WidgetHost)
			{
			return ((WidgetHost)currentView).hasWidget(widget);	
			}
		
		return false;
		}
	
	public void setWidgetMode(int mode)
		{
		if(currentView instanceof WidgetHost)
			{
			((WidgetHost)currentView).setWidgetMode(mode);	
			}
		}
	
	public int getWidgetMode()
		{
		if(currentView instanceof WidgetHost)
			{
			return ((WidgetHost)currentView).getCurrentWidgetMode();	
			}
		
		// -1 signals that no WidgetHost is installed.
		return -1;
		}
	
	public WidgetSystemState saveWidgetState()
		{
		if(currentView instanceof WidgetHost)
			{
			WidgetHost host = (WidgetHost)currentView;
			WidgetSystemState state = new WidgetSystemState();
			// Only the mode and the current widget id are captured; restoreWidgetState applies
			// them in that order.
			state.CurrentWidgetMode = host.getCurrentWidgetMode();
			state.CurrentWidgetId = host.getCurrentWidgetId();
			return state;
			}
		
		return null;
		}
	
	public void restoreWidgetState(WidgetSystemState state)
		{
		if(currentView instanceof WidgetHost)
			{
			WidgetHost host = (WidgetHost)currentView;
			// A null state, which saveWidgetState returns without a host, leaves the host
			// unchanged.
			if(state != null)
				{
				host.setWidgetMode(state.CurrentWidgetMode);
				host.setCurrentWidgetById(state.CurrentWidgetId);
				}
			}
		}
	

	/**
	 * Both bodies are empty, so calls have no effect.
	 */
	public void setInputLocked(boolean locked){}
	public void handleEvent(Item source){}


	}
