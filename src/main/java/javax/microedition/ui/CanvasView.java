/*
 * Adapts an Android View to a canvas-style screen. onDraw wraps the platform canvas in one reused
 * Graphics and calls the subclass's paint, while touch, trackball and fling input become pointer
 * calls, numeric key codes and stored velocities. invalidateRect and repaintAll use invalidate on
 * the display's UI thread and postInvalidate elsewhere, and do nothing before DisplayController
 * has a UI thread. An optional WidgetHost, created by setFrameLayout(true), becomes the layout
 * view and handles attaching and detaching child views. Several Displayable methods are empty or
 * return null.
 */
package javax.microedition.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.view.Display;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.Layoutable;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.Widget;
import shared.onyx.util.LayoutParams;

/**
 * Base view for canvas-style screens. Subclasses draw through paint(Graphics) and receive
 * key codes through keyPressed.
 */
public abstract  class CanvasView extends View implements Displayable, Layoutable
{
   
   
   /**
    * Created on the first onDraw and reused afterwards; invalidateRect and repaintAll write into
    * its clip rectangle only once it exists.
    */
   private Graphics graphicsContext=null;
   /**
    * Non-null only after setFrameLayout(true); when set it replaces this view in getLayoutView and
    * answers accepts and rejects.
    */
   private WidgetHost layoutFrame;
   public Display display;
   /**
    * Static, so every new CanvasView overwrites these values for all instances with the current
    * display size.
    */
   static int screenWidth, screenHeight; 
   protected GestureDetector gestureDetector;
   /**
    * Event time of the most recent touch event, set in onTouchEvent.
    */
   protected  long lastEventTime; 
   /**
    * Last fling velocity in pixels per second as reported by GestureDetector; read back through
    * getWeight and getScale.
    */
   protected float flingVelocityX, flingVelocityY;
   /**
    * Only flings are recorded; returning true marks the fling as handled.
    */
   private GestureDetector.SimpleOnGestureListener gestureListener
           = new GestureDetector.SimpleOnGestureListener()
   {
              @Override
              public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
              {
                 flingVelocityX=velocityX;
                 flingVelocityY=velocityY;
                 return true;
              }
   };
   protected CanvasView()
   {
      super(MIDlet.getContext());
      this.setFocusable(true);
      this.setFocusableInTouchMode(true);
      if (display==null)
      {
         display = ((WindowManager)MIDlet.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
      }
      screenWidth=display.getWidth();
      screenHeight=display.getHeight();
      // The detector is fed from onTouchEvent; without that call the fling velocities would never
      // change.
      gestureDetector= new GestureDetector(MIDlet.getContext(), gestureListener);
      
   }
   protected int getDisplayHeight()
   {
      return display.getHeight();      
   }
   /**
    * Queues the runnable on this view's message queue, so it runs on the UI thread after the
    * current work.
    */
   protected void postOnUi(Runnable runnable)
   {
      this.post(runnable);
   }
   private Ticker ticker;
   @Override
   
   public void setFrameLayout(boolean set)
   {
      // Passing false leaves an existing frame in place; each true call replaces the frame with a
      // new WidgetHost.
      if (set)
      {
         layoutFrame=new WidgetHost();
         layoutFrame.attach(this);
      }      
   }
   /**
    * Code placing this screen in a layout should use this view, which is the frame when one
    * exists.
    */
   public View getLayoutView()
   {
      if (layoutFrame!=null) 
      {
         return layoutFrame;
      }
      return this;
   }
   @Override
   public boolean accepts(Object view)
   {
      if (layoutFrame!=null)
      {
         // With a frame, the result is whether the frame attached the view; without one every view
         // is accepted.
         return layoutFrame.attach(view);
      }
      return true;
   }
   @Override
   public boolean rejects(Object view)
   {
      if (layoutFrame!=null)
      {
         // Mirrors accepts: the frame's detach result, or true when there is no frame.
         return layoutFrame.detach(view);
      }         
      return true;
   }
   
   
   @Override
   public void showAsDialog()
   {
   }
   public String getTitle()
   {
      return null;
   }
   public void setTitle(String title)
   {
   }
   public  boolean b()
   {
      return true;
   }
   
   @Override
   public void hideDialog()
   {
   }
   protected abstract void paint(Graphics g);
   
   protected  void pointerReleased(int type, int pos)
   {
   }
   
   protected void keyPressed(int keyCode) 
   {
   }
   
   protected void multiPointerPressed(int keyCode, int duration, int keyCode2, int duration2) 
   {
   }
   
   protected void pointerPressed(int type, int pos) 
   {
   }
   protected void pointerDragged(int type, int pos) 
   {
   }
   protected void b(int keyCode, int duration, int keyCode2, int duration2)
   {
   }
   
   protected void c(int keyCode, int duration, int keyCode2, int duration2) 
   {
   }
   
   public void addCommand(Command entry)
   {         
   }
   
   @Override
   protected void onSizeChanged(int w, int h, int oldw, int oldh)
   {         
      // Forwards the new size so subclasses can relayout by overriding sizeChanged.
      sizeChanged(w, h);
   }
   
   public void sizeChanged(int w, int h)
   {
   }
   
   @Override
   protected void onDraw(Canvas canvas)
   {
      // One Graphics is reused across draws. The canvas, size and clip are replaced each
      // time, so paint never sees a stale canvas.
      if (graphicsContext==null)
      {
         // Sized from the view's current width and height.
         graphicsContext=new Graphics(canvas, this.getWidth(), this.getHeight());
      }
      else
      {
         graphicsContext.canvas=canvas;
         graphicsContext.width=this.getWidth();
         graphicsContext.height=this.getHeight();
         graphicsContext.clipRect=canvas.getClipBounds();
      }      
      paint(graphicsContext);
   }   
   
   protected void postRedraw()
   {
      // postInvalidate may be called from any thread, and unlike repaintAll this does not check
      // DisplayController.
      super.postInvalidate();
   }
   
   public Ticker getTicker()
   {
      return ticker;
   }
   public void setWidth(int width)
   {
      // Sets only the minimum width used during measuring; the final width can still be larger.
      this.setMinimumWidth(width);
   }
   
   public void setHeight(int height)
   {
      this.setMinimumHeight(height);
   }   
   
   
   @Override
   public void setTicker(Ticker view)
   {
      if (view!=null)
      {
         // A ticker is centred unless the display's widget mode is 1.
         view.setCentered(!(DisplayController.getInstance((MIDlet) null).getWidgetMode()==1));
      }
      // Destroy the previous ticker
      if (ticker!=null)
      {
         // The old ticker is dismissed before the new one is shown, so this view shows at most one
         // ticker; passing null just removes the current one.
         ticker.dismiss();         
         ticker=null;   
      }
      if (view!=null)
      {
         this.ticker=view;
         this.ticker.show();
      }
   }
   
   public void setCommandListener(CommandListener listener)
   {
   }
   @Override
   public void hidePanel()
   {
      // Both panel methods throw RuntimeException, so a canvas view must not be shown as a panel.
      throw new RuntimeException("Not implemented!");      
   }
   
   @Override
   public void showAsPanel(Displayable child, int index, LayoutParams params)
   {
      throw new RuntimeException("Not implemented!");      
   }
   
   public void setVisualisationMode(Visualisation vis)
   {
   }
   @Override
   public Visualisation getVisualisationMode()
   {
      return null;
   }
   @Override
   public Object getView()
   {
      return this;
   }
   
   @Override
   public Widget getWidget()
   {
      return null;
   }
   
   @Override
   public Object getContentView()
   {
      return null;
   }

   @Override
   public String getWidgetId()
   {
      return null;
   }
   
   @Override
   public void close()
   {
   }
   
   @Override
   public float getWeight()
   {
      // Reports the last horizontal fling velocity in thousands of pixels per second: a 2500 px/s
      // fling gives 2.5, and the result is 0 until a fling occurs.
      return flingVelocityX/1000;
   }
   
   @Override
   public float getScale()
   {
      // Same scaling for the vertical fling velocity.
      return flingVelocityY/1000;
   }
   @Override
   public boolean isShown()
   {
      return super.isShown();
   }
   
   /**
    * Accumulated trackball motion must exceed this magnitude on an axis before a key code is sent.
    */
   private static float trackballThreshold=0.2f;
   private float trackX, trackY;
   
   /**
    * Does nothing until a display (DisplayController) with a UI thread exists.
    */
   public void invalidateRect(int left, int top, int width, int height)
   {
      // Without a UI thread to compare against, the request is dropped.
      if (DisplayController.instance==null|| DisplayController.instance.uiThread==null)
      {
         return;
      }
      // The rectangle is turned into right and bottom edges and clamped to the view: left 250 with
      // width 100 on a 300-pixel-wide view gives right 300, not 350. Left and top are not clamped.
      int right=width+left;
      int bottom=height+top;
      if (right>this.getWidth())
      {
         right=this.getWidth();
      }
      if (bottom>this.getHeight())
      {
         bottom=this.getHeight();
      }
      // The shared Graphics clip is set to the same rectangle.
      if (graphicsContext!=null)
      {
         graphicsContext.clipRect.left=left;
         graphicsContext.clipRect.top=top;
         graphicsContext.clipRect.right=right;
         graphicsContext.clipRect.bottom=bottom;
      }      
      // invalidate must run on the UI thread, so other threads use postInvalidate, which schedules
      // the same redraw there.
      if (DisplayController.instance.uiThread!=Thread.currentThread())
      {
         super.postInvalidate(left, top, right, bottom);
      }
      else
      {
         super.invalidate(left, top, right, bottom);
      }
   }
   public void repaintAll()
   {
      if (DisplayController.instance==null || DisplayController.instance.uiThread==null)
      {
         return;
      }
      // The clip is widened to the whole view, replacing any smaller rectangle set by
      // invalidateRect.
      if (graphicsContext!=null)
      {
         graphicsContext.clipRect.left=0;
         graphicsContext.clipRect.top=0;
         graphicsContext.clipRect.right=this.getWidth();
         graphicsContext.clipRect.bottom=this.getHeight();
      }
      if (DisplayController.instance.uiThread!=Thread.currentThread())
      {
         super.postInvalidate();
      }
      else
      {
         super.invalidate();
      }
   }
   
   public void forceRepaint()
   {
      repaintAll();
   }
   /**
    * Hands touches on as pointer events: one finger as pointerPressed(x, y), pointerDragged(x, y)
    * and pointerReleased(x, y), two fingers as multiPointerPressed and the four-argument b and c
    * with both points. The gesture detector sees every event, so the fling velocity is kept.
    */
   @Override
   public boolean onTouchEvent(MotionEvent event)
   {
      gestureDetector.onTouchEvent(event);
      lastEventTime=event.getEventTime();
      // Coordinates are truncated to whole pixels.
      int x=(int)event.getX(), y=(int)event.getY();
      boolean two=event.getPointerCount()>1;
      // With one finger the second point repeats the first, so the two-point calls always get
      // usable coordinates.
      int x2=two ? (int)event.getX(1) : x, y2=two ? (int)event.getY(1) : y;
      switch (event.getActionMasked())
      {
         case MotionEvent.ACTION_DOWN:
            pointerPressed(x, y);
            break;
         case MotionEvent.ACTION_POINTER_DOWN:
            multiPointerPressed(x, y, x2, y2);
            break;
         case MotionEvent.ACTION_MOVE:
            if (two) b(x, y, x2, y2);
            else pointerDragged(x, y);
            break;
         case MotionEvent.ACTION_POINTER_UP:
            c(x, y, x2, y2);
            break;
         case MotionEvent.ACTION_UP:
         // A cancelled gesture is reported as a release, so subclasses are not left with a pressed
         // pointer.
         case MotionEvent.ACTION_CANCEL:
            pointerReleased(x, y);
            break;
      }
      // Returning true for every event keeps the later MOVE and UP events of the gesture coming to
      // this view.
      return true;
   }
   @Override
   public boolean onTrackballEvent(MotionEvent event)
   {
      // trackball movement is reported as directional key codes, a press as fire
      if (event.getAction() != MotionEvent.ACTION_DOWN)
      {
         // Deltas are summed until one axis passes the threshold; that axis then sends one code
         // and resets. With steps of 0.15 along X the sum goes 0.15 then 0.30, so code 5 is sent
         // on the second step. Both axes can fire in the same event.
         trackX+=event.getX();
         trackY+=event.getY();
         if (trackX>trackballThreshold)
         {
            this.keyPressed(5);
            trackX=0;            
         }
         else if (trackX<-trackballThreshold)
         {
            this.keyPressed(2);
            trackX=0;
         }                  
         if (trackY>trackballThreshold)
         {
            this.keyPressed(6);
            trackY=0;            
         }
         else if (trackY<-trackballThreshold)
         {
            this.keyPressed(1);
            trackY=0;
         }                  
      }
      else
      {
         // A DOWN action sends code 8 and leaves the accumulated motion as it is.
         this.keyPressed(8);         
      }
      return true;
   }
   
   public int getGameAction(int keyCode)
   {
      // only the directional and fire codes pass through, all others map to 0
      int keyCodeMap;
      switch (keyCode)
      {
         case 2:
            keyCodeMap=2;
            break;
         case 5:
            keyCodeMap=5;
            break;
         case 1:
            keyCodeMap=1;
            break;
         case 6:
            keyCodeMap=6;
            break;
         case 8:
            keyCodeMap=8;
            break;
         
         default:
            keyCodeMap=0;
            break;
      }
      return keyCodeMap;
   }
   
}
