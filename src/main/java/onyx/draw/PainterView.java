/*
 * Draws a Screen onto an Android SurfaceView and hosts transition animations. Surface callbacks
 * set surfaceReady and trigger the first frame. renderFrame locks a canvas, lets paintFrame draw
 * either the animation or the listener, and then posts the canvas. Redraw requests from other
 * threads are posted to the UI thread through DisplayController. There, resetClip or setClipRect
 * set the clip of the shared Graphics before rendering. Animations are installed and run on the
 * SLOW executor, and while one is loaded, pause, resume and invalidateRect skip their redraws.
 */
package onyx.draw;

import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.os.Build;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.DisplayController;
import javax.microedition.midlet.MIDlet;

import shared.onyx.microedition.lcdui.ScreenCallbacks;
import shared.onyx.ui.Host;
import shared.onyx.ui.Playable;
import shared.onyx.ui.Screen;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.Logger;
import shared.onyx.util.TaskExecutor;

public class PainterView extends SurfaceView implements SurfaceHolder.Callback, Runnable, Host, ScreenCallbacks {
	/**
	 * Holds the last PainterView constructed; each constructor call overwrites it.
	 */
	private static PainterView instance;
	private Screen listener;
	public boolean surfaceReady;
	/**
	 * Set while renderFrame holds a locked canvas; it blocks nested renders and makes
	 * requestRedraw skip.
	 */
	boolean drawing;
	private Playable animation;
	private SurfaceHolder holder;
	private Canvas currentCanvas;
	private Graphics paintContext;
	/**
	 * Set by every renderFrame that got a canvas and painted; nothing here clears it.
	 */
	public static boolean drawn;
	int frameCounter = 0;

	public PainterView( final Screen listener) {
		super(MIDlet.a());

		// From Android O a 32-bit format is used; older versions get a normal surface in 16-bit
		// RGB_565.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			getHolder().setFormat(PixelFormat.RGBX_8888);
		}
		else {
			getHolder().setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			getHolder().setFormat(PixelFormat.RGB_565);
		}

		holder = getHolder();
		holder.addCallback(this);
		holder.setSizeFromLayout();
		this.setFocusable(true);
		this.setFocusableInTouchMode(true);

		this.listener = listener;
		instance = this;
	}

	@Override
	public void surfaceCreated( final SurfaceHolder holder) {
		this.holder = holder;

		surfaceReady = true;

		// Draws the first frame as soon as the surface exists, rather than waiting for a redraw
		// request.
		renderFrame(null);
	}

	@Override
	public void surfaceChanged( final SurfaceHolder holder, final int format, final int width, final int height) {
		// A different holder gets this view registered as its callback, so later surface events
		// still arrive.
		if(this.holder != holder) {
			this.holder = holder;
			this.holder.addCallback(this);
		}
		surfaceReady = true;
	}

	@Override
	public void surfaceDestroyed( final SurfaceHolder holder) {
		if(holder != null) {
			try {
				// On newer APIs the surface is released outright; older ones post any canvas still
				// locked by a render in progress. Errors are swallowed because the surface is
				// going away.
				if(Build.VERSION.SDK_INT > 14) {
					holder.getSurface().release();
				}
				else {
					if(drawing) {
						if(currentCanvas != null) {
							holder.unlockCanvasAndPost(currentCanvas);
						}
					}
				}
			}
			catch(Throwable e) {
			}
			currentCanvas = null;
		}
	}

	public void renderFrame( final Rect dirty) {
		// Renders only when no render is running, the surface is ready, the view is shown and the
		// surface is valid; otherwise the call is dropped.
		if(!drawing &&
			surfaceReady &&
			isShown() &&
			holder.getSurface().isValid()) {
			drawing = true;
			Canvas canvas = null;
			currentCanvas = null;
			try {
				// On O and later the hardware canvas is locked and the dirty rectangle is ignored,
				// so the whole frame is redrawn. Earlier versions lock only the dirty area when
				// one is given.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					canvas = holder.lockHardwareCanvas();
				}
				else if(dirty != null) {
					canvas = holder.lockCanvas(dirty);
				}
				else {
					canvas = holder.lockCanvas();
				}

				// Update the drawing on the canvas
				if(canvas != null) {
					paintFrame(canvas);
					drawn = true;
				}
			}
			catch(Throwable e) {
				Logger.writeLine("ERR: " + e);
			}
			finally {
				// Posts only a canvas that was actually locked. The drawing flag is cleared even
				// after a failed paint, so later renders are not blocked.
				if(canvas != null) {
					try {
						// Signal completion
						holder.unlockCanvasAndPost(canvas);
					}
					catch(Throwable e) {
					}
				}
				drawing = false;
			}
		}
	}

	@Override
	public void onDraw( final Canvas canvas) {
		renderFrame(null);
	}

	private void paintFrame( final Canvas canvas) {
		// One Graphics is reused. Its canvas and size are refreshed each frame because a locked
		// canvas is only valid until it is posted.
		if(paintContext == null) {
			paintContext = new Graphics(
				canvas,
				getWidth(),
				getHeight());
		}
		else if(paintContext != null) {
			paintContext.canvas = canvas;
			paintContext.width = getWidth();
			paintContext.height = getHeight();
		}

		paintContext.setColor(0xffffff);

		// A paused animation takes over the frame: if it is done it paints, otherwise its update
		// task is queued on the SLOW executor. Without a paused animation, the listener paints.
		if(animation != null && animation.isPaused()) {
			if(animation.isDone()) {
				animation.createPaintTask(paintContext);
			}
			else {
				TaskExecutor.execute(animation.createUpdateTask(paintContext), ExecutorId.SLOW);
			}
		}
		else {
			paintTo(paintContext);
		}
	}

	public void resetClip() {
		// Skipped until DisplayController and its UI thread exist. The clip is widened to the
		// whole view and a full frame is rendered.
		if(DisplayController.instance != null &&
			DisplayController.instance.uiThread != null) {
			if(paintContext != null) {
				paintContext.clipRect.left = 0;
				paintContext.clipRect.top = 0;
				paintContext.clipRect.right = getWidth();
				paintContext.clipRect.bottom = getHeight();
			}

			renderFrame(null);
		}
	}

	public void setClipRect( final int x, final int y, final int width, final int height) {
		if(DisplayController.instance != null &&
			DisplayController.instance.uiThread != null) {
			// Right and bottom edges are clamped to the view; for x 100 and width 300 on a
			// 320-wide view, right becomes 320.
			int toX = x + width;
			int toY = y + height;

			if(toX > getWidth()) {
				toX = getWidth();
			}
			if(toY > getHeight()) {
				toY = getHeight();
			}

			if(paintContext != null) {
				paintContext.clipRect.left = x;
				paintContext.clipRect.top = y;
				paintContext.clipRect.right = toX;
				paintContext.clipRect.bottom = toY;
			}

			// The clip rectangle doubles as the dirty area that is locked before Android O.
			renderFrame(paintContext != null ? paintContext.clipRect : null);
		}
	}

	public void paintTo( final Graphics context) {
		listener.paint(context);
	}

	@Override
	public int getLayerZPosition() {
		return listener.getLayerZPosition();
	}

	@Override
	public void showScreen( final Object previousTransitionItem, final Screen previousScreen) {
		setAnimation(previousTransitionItem);
	}

	@Override public void setAnimation( final Object transitionItem) {
		// Installation is posted to the UI thread, which in turn hands the work to the SLOW
		// executor.
		DisplayController.getInstance((MIDlet)null).runOnUiThread(new Runnable() {
			@Override public void run() {
				setAnimationInt(transitionItem);
			}
		});
	}

	private void setAnimationInt( final Object transitionItem) {
		// A null item first stops the current animation through repaint.
		if(transitionItem == null) {
			repaint();
		}

		final PainterView painter = this;

		TaskExecutor.execute(new Runnable() {
			@Override public void run() {
				// A new animation gets this view as its host and starts paused.
				if(transitionItem != null) {
					animation = (Playable)transitionItem;

					animation.setHost(painter);
					animation.setPaused(true);
				}
				else {
					animation = null;
				}

				// A done animation whose state is not 3 is started and run repeatedly while it
				// stays paused and the view is shown. After that it is dropped.
				if(animation != null &&
					animation.isDone() &&
					animation.getState() != 3) {
					while(animation.isPaused() &&
						painter.isShown()) {
						animation.start();
						animation.run();
					}

					animation = null;
				}
			}
		}, ExecutorId.SLOW);

	}

	@Override
	public void repaint() {
		// The field is read once, so the null check and the stop call see the same animation even
		// if another thread replaces it.
		Playable current = animation;
		if(current != null) {
			current.stop();
		}
	}

	public Object getCurrentAnimation() {
		return animation;
	}

	@Override
	public boolean isInitialized() {
		return true;
	}

	@Override
	public boolean isLoaded() {
		// Loaded means an animation is paused and not running; pause, resume and invalidateRect
		// skip redrawing while this holds.
		Playable current = animation;
		return current != null &&
			current.isPaused() &&
			!current.isRunning();
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public void run() {
		resetClip();
	}

	public void requestRedraw() {
		// Skipped while a frame is being drawn. Otherwise run, and thus resetClip, is posted to
		// the UI thread.
		if(!drawing &&
			DisplayController.getInstance((MIDlet)null) != null) {
			DisplayController.getInstance((MIDlet)null).runOnUiThread(this);
		}
	}

	@Override
	public int getScreenWidth() {
		return getWidth();
	}

	@Override
	public int getScreenHeight() {
		return getHeight();
	}

	@Override
	public void flushBuffer() {
		// Renders at once on the calling thread, unlike requestRedraw.
		resetClip();
	}

	@Override
	public void pause() {
		if(!isLoaded()) {
			requestRedraw();
		}
	}

	@Override
	public void invalidateRect( final int x, final int y, final int width, final int height) {
		if(!isLoaded()) {
			DisplayController.getInstance((MIDlet)null).runOnUiThread(new Runnable() {
				@Override public void run() {
					setClipRect(x, y, width, height);
				}
			});
		}
	}

	@Override
	public void resume() {
		if(!isLoaded()) {
			resetClip();
		}
	}

	@Override
	public boolean isSuspended() {
		return false;
	}

	@Override
	public String toString() {
		return "2DPainter";
	}

}
