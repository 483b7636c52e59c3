/*
 * Keeps a stack of Screen layers ordered by z position on one canvas and routes paint, key,
 * pointer and command events through it, together with an AnimatedSprite that can take over
 * painting. Input walks the layers from the top down until one claims the event, unless a press
 * has already fixed pressedLayer; that layer then receives the rest of the gesture. startAnimation
 * records the sprite and makes it current, and paint then drives it and toggles the animating
 * flag. That flag decides whether input goes to the layers or to the sprite. Layout changes set
 * needsRelayout and take effect at the start of the next paint.
 */
package fendelor.ui;

import java.util.Vector;

import javax.microedition.ui.Graphics;
import javax.microedition.midlet.MIDlet;

import onyx.android.AndroidPlatform;
import onyx.draw.ScreenMetrics;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.Layoutable;
import shared.onyx.microedition.lcdui.ScreenCallbacks;
import shared.onyx.ui.Host;
import shared.onyx.ui.Screen;
import shared.onyx.util.Logger;

public final class LayeredCanvas extends javax.microedition.ui.CanvasView implements Runnable, javax.microedition.ui.CommandListener, ScreenCallbacks, Host
{
	/**
	 * Boundaries that split the canvas into a 3 by 3 grid for mapping taps to key codes. For
	 * example, a width of 480 gives 160 and 320.
	 */
	private int leftThird;
	private int rightThird;
	private int topThird;
	private int bottomThird;	

	/**
	 * True between multiPointerPressed and the matching release. While it is set, single-pointer
	 * press, drag and onKeyPress handling are skipped.
	 */
	protected boolean pressActive;
	
	/**
	 * Sorted by ascending getLayerZPosition, so the last element is the top layer and the reverse
	 * loops reach it first.
	 */
	private Vector layers;
	
	protected boolean animating;
	protected boolean looping;
	
	protected boolean needsRelayout;
	private boolean dragged;
	/**
	 * The layer the current press landed on. When set, release, click and drag events go only to
	 * it instead of searching the stack; each new press resets it.
	 */
	private Screen pressedLayer;
	/**
	 * Forces the first sizeChanged to relayout, even when the size matches the one guessed in the
	 * constructor.
	 */
	protected boolean firstSizeSet = true;

	private long lastPressTime;

	/**
	 * Set when a press comes within 250 ms of the previous one. Such a press, and its release,
	 * skip layer dispatch.
	 */
	private boolean isDoubleTap;
	
	protected int screenWidth2;
	protected int screenHeight2;	
	
	private Screen activeLayer;
	/**
	 * pendingAnimation is the sprite last requested and stays set after it finishes.
	 * currentAnimation is the sprite paint is driving, and paint sets it back to null when the
	 * sprite ends.
	 */
	private AnimatedSprite pendingAnimation;
	public AnimatedSprite currentAnimation;
	
	private static javax.microedition.ui.Command backCommand = DisplayManager.backCommand;	
	private static javax.microedition.ui.Command hintFont = new javax.microedition.ui.Command(StringTable.selectLabel, 4, 2);

	/**
	 * When the canvas has no size yet, it falls back to the display's best image size, which needs
	 * DisplayManager's host. The thirds come from whichever size was used, and recalcLayout
	 * recomputes them.
	 */
	public LayeredCanvas()
	{
		if (this instanceof Layoutable)
		{
			((Layoutable)this).setFrameLayout(true);
		}
				
		layers = new Vector();

		screenWidth2 = getWidth() > 0 ? getWidth() :
			DisplayManager.getHost().getDisplay().getBestImageWidth(0);
		screenHeight2 = getHeight() > 0 ? getHeight() :
			DisplayManager.getHost().getDisplay().getBestImageHeight(0);
		gestureDetector2 = new ScreenMetrics(this);
		int xzone = screenWidth2 / 3;
		int yzone = screenHeight2 / 3;

		leftThird = xzone;
		rightThird = xzone * 2;
		topThird = yzone;
		bottomThird = yzone * 2;
	
		this.setCommandListener(this);
		this.addCommand(backCommand);
		this.addCommand(hintFont);
	}
	
	/**
	 * Checks only the bottom layer, the one with the lowest z, not the top one.
	 */
	@Override
	public boolean isActive()
	{
		if (this.layers != null && this.layers.size() > 0)
		{
			Object o = this.layers.firstElement();
			if (o instanceof Screen)
			{
				return ((Screen)o).getPayload() != null;	
			}		
		}
		
		return false;	
	}
	
	@Override
	public void setAnimation( Object animation )
	{
		startAnimation((AnimatedSprite)animation, false);
	}
	
	@Override
	public void showScreen( Object animation, Screen screen )
	{
		activeLayer = screen;
		startAnimation((AnimatedSprite)animation, false);
	}
	
	/**
	 * Ignored when s is already current, or when an animation is running and s is not null; a null
	 * s resets the animation state whenever no null sprite is already current. A new sprite is
	 * activated immediately only if its isDone reports true.
	 */
	public void startAnimation( AnimatedSprite s, boolean looping )
	{
		if (currentAnimation != s && (!animating || s == null) )
		{
			this.animating = false;
			this.currentAnimation = null;
			this.pendingAnimation = s;
			this.looping = looping;
			if (s != null)
			{
				pendingAnimation.stopped = false;
				activateAnimation( s );
			}
		}
	}
	
	public Object getCurrentAnimation()
	{
		return pendingAnimation;
	}
	
	@Override
	public boolean isLoaded()
	{
		return currentAnimation != null;
	}
	
	public boolean isLooping()
	{
		return looping;
	}

	/**
	 * Stops both animations and clears looping. It does not call super, so it requests no paint; repaintAll
	 * does that.
	 */
	@Override
	public void repaint()
	{
		this.looping = false;
		if (this.pendingAnimation != null)
			pendingAnimation.stop();
		if (this.currentAnimation != null)
			currentAnimation.stop();
	}	
	
	// paints the scene layers from the top down until the active layer is reached
	private void notifyLayers( AnimatedSprite animation, Graphics gc )
	{		
		for (int i = layers.size() - 1; i >= 0; i--)
		{		
			Object o = layers.elementAt(i);
			if (o instanceof SceneLayer)
			{
				SceneLayer layer = (SceneLayer)o;
				if (layer == activeLayer)
					break;
				layer.paintContent(gc);
			}		
		}
	}

	/**
	 * Paints the current scene once into the sprite's own surface and lets the sprite draw over
	 * it, so the sprite starts from what is on screen. It then resets the frame count and posts
	 * the sprite itself to the UI thread.
	 */
	private void activateAnimation(AnimatedSprite s)
	{
		if (s != null && s.isDone())
		{
			s.setHost(this);
			Graphics gc = s.createSurface();
			if (gc != null)
			{
				paint(gc);
				s.onPaint(gc);
			}
			this.currentAnimation = s;
			this.currentAnimation.frames = 0;
			DisplayManager.runOnUi(this.currentAnimation);
		}
	}

	/**
	 * The back command becomes keyPressed(-7) and every other command becomes keyPressed(-5), so
	 * commands pass through the same layer dispatch as keys.
	 */
	@Override
	public void commandAction(javax.microedition.ui.Command entry, javax.microedition.ui.Displayable parent)
	{
		if (entry == backCommand)
		{
			keyPressed(-7);
		}
		else
		{
			keyPressed(-5);			
		}
	}

	@Override
	public int getScreenWidth()
	{
		return this.screenWidth2;
	}

	@Override
	public int getScreenHeight()
	{
		return this.screenHeight2;
	}

	/**
	 * Refreshes the layers bottom-up. needsRelayout is cleared even when a refresh throws, and for
	 * an IllegalArgumentException paint then skips that frame.
	 */
	public void recalcLayout()
	{
		int xzone = screenWidth2 / 3;
		int yzone = screenHeight2 / 3;

		leftThird = xzone;
		rightThird = xzone * 2;
		topThird = yzone;
		bottomThird = yzone * 2;

		try
		{
			for (int i = 0; i < layers.size(); i++)
			{
				Screen layer = ((Screen)layers.elementAt(i));					
				layer.refresh();
			}
		}
		catch (IllegalArgumentException e)
		{
			throw e;
		}
		finally
		{
			needsRelayout = false;
		}
	}

	@Override
	public void run()
	{
		repaintAll();
	}

	/**
	 * While animating, the key is converted by getGameAction and given to the pending sprite.
	 * Otherwise the layers are offered it from the top until one returns true. Each key also
	 * resets the backlight delay unless the level is -1, and any throwable is logged rather than
	 * passed on.
	 */
	@Override
	protected void keyPressed(int key)
	{
		try
		{
			if (animating || layers == null)
			{
				if (pendingAnimation != null)
					pendingAnimation.isEnabled(getGameAction(key));
			}
			else
			{
				for (int i = layers.size() - 1; i >= 0; i--)
				{
					Screen layer = ((Screen)layers.elementAt(i));
					if (layer != null && layer.isKeyDown(key))
						break;	
				}
			}
			if (DisplayManager.instance != null && DisplayManager.instance.backLight != null && DisplayManager.instance.backLight.getLevel() != -1)
				DisplayManager.instance.backLight.setDelay(2);
		}
		catch (Throwable e)
		{
			Logger.logErrorWithCause("key err", e);
		}
	}
	
	/**
	 * Receives the synthetic codes from handlePointerPress and feeds them to isKeyReleased on the
	 * pressed layer or down the stack. While animating it asks the pending sprite instead, and a
	 * true answer sets isDoubleTap so the following release skips dispatch.
	 */
	protected void onKeyPress(int key)
	{
		if (pressActive)
			return;
		
		if (!animating && layers != null )
		{
			if (pressedLayer != null)
			{
				pressedLayer.isKeyReleased(key);
			}
			else
			{
				for (int i = layers.size() - 1; i >= 0; i--)
				{
					if (((Screen)layers.elementAt(i)).isKeyReleased(key))
						break;
				}
			}
		}
		else
		{
			if (pendingAnimation != null && pendingAnimation.isEnabled(key))
				isDoubleTap = true;
		}
	}	
	
	/**
	 * pressedLayer becomes the topmost layer whose intersectsRect accepts the rectangle. When
	 * animating with a current sprite, the rectangle goes to the sprite's onLayout instead.
	 */
	@Override
	protected void multiPointerPressed( int x, int y, int w, int h )
	{
		pressActive = true;
		pressedLayer = null;
		if (layers == null)
			return;
		if (!animating)
		{
			for (int i = layers.size() - 1; i >= 0; i--)
			{
				Screen layer = ((Screen)layers.elementAt(i));
				if (layer.intersectsRect(x, y, w, h))
				{
					pressedLayer = layer;
					return;
				}
			}
		}
		else
		{
			if (this.currentAnimation == null)
			{
				for (int i = layers.size() - 1; i >= 0; i--)
				{
					Screen layer = ((Screen)layers.elementAt(i));
					if (layer.intersectsRect(x, y, w, h))
					{
						pressedLayer = layer;
						return;
					}
				}
			}
			else
			{
				currentAnimation.onLayout(x, y, w, h);
			}
		}
	}

	public int pressX = -1;

	public int pressY = -1;

	/**
	 * Forwards its two arguments as x and y to handlePointerPress and logs any exception.
	 */
	@Override
	public void pointerPressed(int dist, int firstVisible)
	{
		try
		{
			handlePointerPress(dist, firstVisible);
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("#pointerPressed1", e);
		}
	}
	
	private long pressTime = -1;
	
	public ScreenMetrics gestureDetector2;
	

	/**
	 * Returns true only when some layer's hitTest claims the press. The gesture detector sees
	 * every press, even one blocked by a multi-pointer press. A double tap still records position
	 * and time but skips hit testing and the key mapping.
	 */
	public boolean handlePointerPress(int x, int y)
	{
		boolean found = false;
		this.dragged = false;		
		this.gestureDetector2.onSizeChanged(x, y);
		
		if (this.pressActive) return false;
		
		long timeMillis = System.currentTimeMillis();
		long delta = (timeMillis - lastPressTime);
		isDoubleTap = (delta < 250);
		
		lastPressTime = timeMillis;		
		
		pressedLayer = null;
		if (layers != null )
		{		
			pressX = x;
			pressY = y;	
			pressTime = System.currentTimeMillis();
			if (!isDoubleTap)
			{				
				if (!animating)
				{
					for (int i = layers.size() - 1; i >= 0; i--)
					{					
						Screen layer = ((Screen)layers.elementAt(i));
						if (layer.hitTest(x, y))
						{
							pressedLayer = layer;
							found = true;
							break;
						}
					}
				}				
				else
				{
					if (currentAnimation != null)
					{
						currentAnimation.onKey(x,y);
					}
				}
				
				if (DisplayManager.instance != null && DisplayManager.instance.backLight != null && DisplayManager.instance.backLight.getLevel() != -1)
					DisplayManager.instance.backLight.setDelay(2);
				
				// map the tapped screen region to a key code
				int area = 1;
				int column;
				
				// Worked example for 480 by 800, with thirds at 160 and 320 and at 266 and 532. A
				// tap at (100,400) sends key 2 and one at (400,400) sends 5. A tap at (240,100)
				// keeps area 1, and one at (240,600) sends 6. A tap at (240,400) leaves area 0,
				// which sends 8. A side tap above or below the middle band returns false without
				// sending any key.
				if (x < leftThird)
				{
					column = 2;
				}
				else
				if (x > rightThird)
				{
					column = 5;
				}
				else
				{
					column = 0;
				}
				
				if (column == 0)
				{
					if (y >= topThird)
					{				
						if (y > bottomThird)
						{
							area = 6;
						}
						else
						{
							area = column;
						}
					}
				}
				else
				{
					if (y < topThird || y > bottomThird)
					{
						return false;						
					}
					area = column;
				}
				
				if (area != 0)
				{
					onKeyPress(area);				
				}
				else
				{
					onKeyPress(8);
				}
			}
		}
		
		return found;
	}

	/**
	 * Sends the rectangle to the pressed layer's containsRect, or down the stack until a layer
	 * accepts it, then to the running sprite's onStart. It then ends the multi-pointer press.
	 */
	@Override
	protected void b( int x, int y, int w, int h )
	{
		try
		{
			if (pressedLayer != null)
			{
				pressedLayer.containsRect(x, y, w, h);
			}
			else
			{
				for (int i = layers.size() - 1; i >= 0; i--)
				{
					Screen layer = ((Screen)layers.elementAt(i));
					if (layer.containsRect(x, y, w, h))
						break;
				}
			}			
			
			if (animating && currentAnimation != null)
			{
				currentAnimation.onStart(x, y, w, h);
			}
			
			if (pressActive)
			{				
				pressActive = false;
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("#pointerReleased2", e);
		}
	}
	
	/**
	 * A release during a multi-pointer press goes to b with -1 width and height instead.
	 * Otherwise, unless the press was a double tap, the layers get isPointInside, the running
	 * sprite gets onTouch, and a click is dispatched only if the press never passed the drag
	 * threshold. The press position is always reset to -1, which isDragging depends on.
	 */
	@Override
	protected void pointerReleased(int x, int y)
	{
		try
		{
			gestureDetector2.onLayoutChanged(x, y);
			if (!pressActive)
			{
				if (!isDoubleTap)
				{
					if (pressedLayer != null)
					{
						pressedLayer.isPointInside(x, y);
					}
					else
					{
						for (int i = layers.size() - 1; i >= 0; i--)
						{		
							Screen layer = ((Screen)layers.elementAt(i));
							if (layer.isPointInside(x, y))
								break;
						}
					}
					
					if (animating && currentAnimation != null)
					{
						currentAnimation.onTouch(x, y);
					}
					
					if (!checkDragThreshold(x, y))
						dispatchClick(x, y);	
				}
				isDoubleTap = false;
			}
			else
			{
				b( x, y, -1, -1 );				
				pressActive = false;
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("#pointerReleased1", e);			
		}
		finally
		{
			pressX = -1;
			pressY = -1;
		}
	}	
	
	/**
	 * Clicks go to the pressed layer alone, or down the stack until one layer's isPointerPressed
	 * returns true.
	 */
	protected void dispatchClick(int x, int y)
	{
		try
		{
			if (this.pressedLayer != null)
			{
				pressedLayer.isPointerPressed(x, y);
			}
			else
			{
				for (int i = layers.size() - 1; i >= 0; i--)
				{		
					Screen layer = ((Screen)layers.elementAt(i));
					if (layer.isPointerPressed(x, y))
						break;
				}
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("#pointerClicked1", e);
		}
	}
	
	/**
	 * Routes the rectangle through isRectVisible, to the pressed layer or down the stack until one
	 * accepts it.
	 */
	@Override
	protected void c(int x, int y, int w, int h)
	{
		try
		{
			if (this.pressedLayer != null)
			{
				pressedLayer.isRectVisible(x, y, w, h);
			}
			else
			{
				for (int i = layers.size() - 1; i >= 0; i--)
				{		
					Screen layer = ((Screen)layers.elementAt(i));
					if (layer.isRectVisible(x, y, w, h))
						break;
				}
			}
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("#pointerDragged2", e);
		}
	}

	// a press counts as a drag once it has moved far enough or was held long enough
	private boolean checkDragThreshold(int x, int y)
	{
		if (dragged)
			return true;

		int xdelta = pressX - x;
		if (xdelta < 0)
			xdelta *= -1;

		int ydelta = pressY - y;

		if (ydelta < 0)
			ydelta *= -1;

		// Once dragged is set it stays set until the next press. The axes are tested separately:
		// if 10 dp is 20 px, a 25 px move on one axis counts as a drag, but 15 px on each axis
		// does not. Any check more than 500 ms after the press also counts.
		int dragThreshold2 = MIDlet.dpToPx(10);

		if ((xdelta > dragThreshold2 || ydelta > dragThreshold2))
			dragged = true;
		long pressInterval = System.currentTimeMillis() - pressTime;
		if (pressInterval > 500)
			dragged = true;

		return dragged;
	}
	
	@Override
	protected void pointerDragged(int x, int y) 
	{		
		try
		{
			// Updated before the pressActive check, so the release can still tell whether the
			// pointer moved.
			checkDragThreshold(x, y);
			gestureDetector2.onScaleChanged(x, y);
			
			if (this.pressActive)
				return;
			
			// A running sprite that is paused and marked takes the drag. Otherwise it goes to the
			// pressed layer or down the stack.
			if (this.animating && this.currentAnimation != null && this.currentAnimation.isPaused() && this.currentAnimation.isMarked())
			{					
				currentAnimation.onResize(x, y);
			}
			else
			if (pressedLayer != null)
			{
				pressedLayer.handlePointer(x, y);
			}
			else
			{
				for (int i = layers.size() - 1; i >= 0; i--)
				{		
					Screen layer = ((Screen)layers.elementAt(i));
					if (layer.handlePointer(x, y))
						break;
				}
			}			
		}
		catch (Exception e)
		{
			Logger.logErrorWithCause("#pointerDragged1", e);
		}					
	}
	
		
	@Override
	public void sizeChanged( int width, int height )
	{
		// On platforms with a dynamic size, every call relayouts. Elsewhere only the first call or
		// a real size change does. The new size is applied at the next paint through
		// needsRelayout.
		boolean android = AndroidPlatform.instance.isDynamicSize();
		
		android = android || screenWidth2 != width || screenHeight2 != height;
		
		if (this.firstSizeSet || android )
		{
			this.firstSizeSet = false;
			this.needsRelayout  = true;
			this.screenWidth2  = width;
			this.screenHeight2 = height;
			repaintAll();
		}
	}

	@Override
	public final void repaintAll()
	{
		// When 3D is unsupported, paint requests are dropped while animating. forceRepaint always requests
		// one.
		if (AndroidPlatform.instance.is3dUnsupported()){
			if( !animating ) {
				super.repaintAll();
			}			
		} else {
			super.repaintAll();
		}
	}
	
	@Override
	public final void forceRepaint()
	{
		super.repaintAll();
	}
	
	@Override
	protected void paint(Graphics gc)
	{
		// Relayout runs first, and the frame is abandoned if a layer rejects its new layout.
		if (needsRelayout)
		{
			try
			{
				recalcLayout();
			}
			catch(IllegalArgumentException e)
			{				
				return;
			}
		}

		// Without an animation, only scene layers that have no payload are painted, bottom-up.
		if (!animating)
		{								
			for (int i = 0; i < layers.size(); i++)
			{
				Object o = layers.elementAt(i);
				
				if (o instanceof SceneLayer)
				{
					SceneLayer layer = (SceneLayer)o;
					
					if (layer.getPayload() == null)
					{
						layer.paintContent(gc);
					}					
				}
			}
		}

		if (this.currentAnimation != null)
		{			
			this.currentAnimation.getHeight();
			this.currentAnimation.getWidth();
			this.currentAnimation.getY();
			gc.getClipWidth();
			gc.getClipHeight();
			gc.getClipY();
			
			boolean wasPaused = currentAnimation.paused;
			
			// A paused sprite that is done sets animating and posts its paint task. A paused
			// sprite that is not done ends animating, posts an update task and is released.
			if (currentAnimation.isPaused())
			{
				Runnable p = null;
				if (currentAnimation.isDone())
				{
					animating = true;
					p = currentAnimation.createPaintTask(gc);
					if (currentAnimation.looping)
					{
						notifyLayers(currentAnimation, gc);
					}
				}
				else
				{	
					animating = false;
					p = currentAnimation.createUpdateTask(gc);					
					if (currentAnimation.looping)
					{
						notifyLayers(currentAnimation, gc);
					}					
					
					currentAnimation = null;
				}
				if (p != null)
				{
					DisplayManager.runOnUi(p);
				}
			}
			else
			{
				// A sprite that is no longer paused is finished. If it had been animating, every
				// scene layer is repainted, and then all animation state is reset.
				if (animating)
				{
					for (int i = 0; i < layers.size(); i++)
					{
						Object o = layers.elementAt(i);
						
						if (o instanceof SceneLayer)
						{
							SceneLayer layer = (SceneLayer)o;					
							layer.paintContent(gc);
							
						}					
					}
				}
				animating = false;
				looping = false;
				currentAnimation = null;
			}

		}
	}

	/**
	 * Called before a scene layer takes over the canvas: a running animation is cancelled.
	 */
	public void prepareLayerSwitch()
	{
		startAnimation(null, false);
	}

	/**
	 * A scene layer asks for a new paint, as PainterView does.
	 */
	@Override
	public void pause()
	{
		repaintAll();
	}

	@Override
	public void resume()
	{
		repaintAll();
	}

	/**
	 * The whole canvas is painted again, also while animating.
	 */
	@Override
	public void flushBuffer()
	{
		forceRepaint();
	}

	/**
	 * True while the pointer is down and has moved past the drag threshold.
	 */
	public boolean isDragging()
	{
		return dragged && pressX != -1;
	}

	public boolean containsLayer(Screen layer)
	{
		return layers != null ? layers.contains(layer) : false;
	}
	
	/**
	 * A duplicate is not inserted again, but its payload still goes to accepts on every call. A
	 * layer is inserted before the first one with a strictly greater z, so equal z values keep
	 * insertion order: adding z 2 to [1, 2, 3] gives [1, 2, new, 3].
	 */
	public void addLayer(Screen layer)
	{
		if (!layers.contains(layer))
		{
			boolean added = true;
			
			int z = layer.getLayerZPosition();

			int size = layers.size();
			
			// keep the layers ordered by their z position
			for (int i = 0; added && i < size; i++)
			{
				if (((Screen)layers.elementAt(i)).getLayerZPosition() > z)
				{
					layers.insertElementAt(layer, i);
					added = false;
				}						
			}

			if (added)
			{
				layers.addElement(layer);
			}
			// the new layer is laid out on the canvas's size at the next paint
			this.needsRelayout = true;
			
			if (layer instanceof SceneLayer)
			{
				((SceneLayer)layer).setManager(this);			
			}
		}		
		
		Object payload = layer.getPayload();		
		if (payload != null && this instanceof Layoutable)
			
			((Layoutable)this).accepts(payload);
	}
	
	/**
	 * The payload is rejected even when the layer was not in the stack.
	 */
	public void removeLayer(Screen layer)
	{
		layers.removeElement(layer);
		
		Object payload = layer.getPayload();
		if (payload != null && this instanceof Layoutable)			
			((Layoutable)this).rejects(payload);
	}
	
	/**
	 * The layer with the highest z, which the input loops reach first.
	 */
	public Screen getTopLayer()
	{
		return layers != null && !layers.isEmpty() ? (Screen)layers.lastElement() : null;
	}
	
	public void clearLayers()
	{
		if (layers != null)
			layers.removeAllElements();
	}	
	
	public boolean isActiveCanvas()
	{
		return DisplayManager.getHost().getCurrentScreen() == this;
	}
	
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		clearLayers();
	}
	
	@Override
	public int getLayerZPosition()
	{
		return 2;
	}

	@Override
	public boolean isSuspended()
	{
		return false;
	}

	@Override
	public boolean isInitialized()
	{
		return false;
	}
};
