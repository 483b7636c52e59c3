/*
 * Base for an overlay over the shared canvas from DisplayManager, which is its manager and, until
 * attachEvent succeeds, its display host. Painting happens only once attachEvent has installed a
 * PainterView, which then becomes both payload and host. The layer enters and leaves the canvas's
 * layer list through addToManager, invalidateLayout and clearState. The input and hit-test queries
 * all return false.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import onyx.draw.PainterView;
import shared.onyx.ui.Host;
import shared.onyx.ui.Screen;

public abstract class SceneLayer implements Screen
{
	private int userTag;
	public boolean visible;
	public int color = 0xFFFFFF;
	protected LayeredCanvas manager;
	protected Host display;
	private Host attachedEvent;

	protected SceneLayer()
	{
		this.manager = DisplayManager.getInstance().canvas;
		this.display = this.manager;
	}

	public void setDisplay(Host d)
	{
		this.display = d;
	}

	@Override
	public void paint(Graphics g)
	{
		if(this.getPayload() != null)
			this.paintContent(g);
	}

	protected void attachEvent()
	{
		PainterView view = new PainterView(this);
		// If the view fails to initialize, the payload stays null and paint keeps drawing nothing.
		if(view.isInitialized())
		{
			this.attachedEvent = view;
			this.setDisplay(view);
		}
	}

	@Override
	public boolean isPointerPressed(int x, int y)
	{
		return false;
	}

	public boolean isActive()
	{
		return this.manager.isActiveCanvas() && this.manager.containsLayer(this);
	}

	@Override
	public void invalidateLayout()
	{
		// Registers the layer and points the host's tracked screen at the canvas; navigateTo calls
		// this before showing the canvas as the current displayable.
		this.addToManager();
		DisplayManager.getHost().setManager(DisplayManager.getInstance().canvas);
		this.dispose();
	}

	@Override
	public void clearState()
	{
		// A layer that is not on the canvas is left alone and not disposed.
		if(this.manager.containsLayer(this))
		{
			this.manager.removeLayer(this);
			this.dispose();
		}
	}

	@Override
	public boolean isKeyReleased(int code)
	{
		return false;
	}

	@Override
	public boolean isKeyDown(int code)
	{
		return false;
	}

	public float getScaleX()
	{
		return this.manager.gestureDetector2.getDisplayWidth();
	}

	public float getScaleY()
	{
		return this.manager.gestureDetector2.getDisplayHeight();
	}

	public void paintContent(Graphics g)
	{
		if(this.visible)
		{
			g.setColor(this.color);
			// Width comes from the canvas's screenWidth2 and height from screenHeight2, so a
			// visible layer covers that whole area in its color.
			g.fillRect(0.0F, 0.0F, this.getLevelIndex(), this.getTileCount());
		}
	}

	public final int resolveIndex(int s)
	{
		return this.manager.getGameAction(s);
	}

	@Override
	public void setKeyState(int key)
	{
		// The stored key is what getDuration returns.
		this.userTag = key;
	}

	@Override
	public Object getPayload()
	{
		return this.attachedEvent;
	}

	@Override
	public int getDuration()
	{
		return this.userTag;
	}

	@Override
	public boolean handlePointer(int x, int y)
	{
		return false;
	}

	@Override
	public int getTileCount()
	{
		return this.manager.screenHeight2;
	}

	@Override
	public int getLevelIndex()
	{
		return this.manager.screenWidth2;
	}

	@Override
	public boolean hitTest(int x, int y)
	{
		return false;
	}

	@Override
	public boolean intersectsRect(int x, int y, int width, int height)
	{
		return false;
	}

	@Override
	public boolean isPointInside(int x, int y)
	{
		return false;
	}

	@Override
	public boolean containsRect(int px, int py, int pw, int ph)
	{
		return false;
	}

	@Override
	public boolean isRectVisible(int x, int y, int w, int h)
	{
		return false;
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
	public void refresh()
	{
	}

	@Override
	public void dispose()
	{
		// Pause here and resume in scheduleRefresh are sent only while the host reports it is not
		// loaded; a loaded host is left running.
		if(!this.display.isLoaded())
			this.display.pause();
	}

	public void scheduleRefresh()
	{
		if(!this.display.isLoaded())
			this.display.resume();
	}

	public boolean isDisplayShown()
	{
		return this.display.isShown();
	}

	public void postMessage(Object o)
	{
		if(this.display == null)
			return;
		this.display.showScreen(o, this);
	}

	public void clearDisplay()
	{
		if(this.display == null)
			return;
		this.display.repaint();
	}

	@Override
	public String toString()
	{
		return "CanvasLayer";
	}

	public boolean isDisplayReady()
	{
		return this.display.isLoaded();
	}

	public void setManager(LayeredCanvas canvas)
	{
		this.manager = canvas;
	}

	public LayeredCanvas getManager()
	{
		return this.manager;
	}

	public void addToManager()
	{
		this.manager.addLayer(this);
	}

	public void removeFromManager()
	{
		this.manager.removeLayer(this);
	}
}
