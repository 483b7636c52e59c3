package fendelor.ui;

import android.view.View;

import javax.microedition.ui.Item;
import javax.microedition.ui.Ticker;
import javax.microedition.ui.Alert;
import javax.microedition.ui.CanvasView;
import javax.microedition.ui.DisplayController;
import javax.microedition.ui.Displayable;
import shared.onyx.microedition.lcdui.OverlayListener;

public class DisplayNavigator {
	public DisplayController display;
	/** The same display, under the name some callers use. */
	public DisplayController a;
	Displayable currentScreen;
	private OverlayListener canvasDisplay;

	/**
	 * Busy toggling works only when the display is an OverlayListener; otherwise setCanvasBusy does
	 * nothing.
	 */
	DisplayNavigator(DisplayController d) {
		this.display = d;
		this.a = d;
		this.currentScreen = this.display.getCurrentDisplayable();
		if (this.display instanceof OverlayListener) {
			this.canvasDisplay = (OverlayListener) this.display;
		}
	}

	public void setCanvasBusy(boolean on) {
		if (this.canvasDisplay != null) {
			this.canvasDisplay.setOverlayVisible(on);
		}
	}

	public void navigateTo(Object targetScreen) {
		if (targetScreen instanceof Displayable) {
			Displayable screen = (Displayable) targetScreen;
			this.display.setCurrentDisplayable(screen);
			this.currentScreen = screen;
		} else {
			// A SceneLayer is shown only while pendingState is zero or below; otherwise it falls
			// through to the main canvas.
			if (targetScreen instanceof SceneLayer && DisplayManager.pendingState <= 0) {
				SceneLayer layer = (SceneLayer) targetScreen;
				DisplayManager.instance.canvas.prepareLayerSwitch();
				layer.invalidateLayout();
				this.display.setCurrentDisplayable((Displayable) layer.getManager());
				this.currentScreen = layer.getManager();
				return;
			}
			// Anything else falls back to the main canvas
			if (this.currentScreen != null) {
				// The ticker is cleared on the screen being left.
				this.currentScreen.setTicker(null);
			}
			this.display.setCurrentDisplayable((Displayable) DisplayManager.instance.canvas);
			this.currentScreen = DisplayManager.instance.canvas;
		}
	}

	public void showScreen(Alert d, Displayable h) {
		this.display.setCurrentAndNext(d, h);
		this.currentScreen = h;
	}

	public Displayable getCurrentScreen() {
		// Reads the display directly, which can differ from the tracked currentScreen.
		return this.display.getCurrentDisplayable();
	}

	public DisplayController getDisplay() {
		return this.display;
	}




	public void show(Object targetScreen) {
		navigateTo(targetScreen);
	}

	public void setCurrent(Object targetScreen) {
		navigateTo(targetScreen);
	}

	public Displayable getCurrent() {
		return getCurrentScreen();
	}

	public Displayable getCurrentDialog() {
		return getCurrentScreen();
	}

	public void setCurrentDialog(Displayable screen) {
		navigateTo(screen);
	}

	/**
	 * Points the tracked screen at the canvas without showing it; a scene layer does this before
	 * navigateTo shows the canvas.
	 */
	public void setManager(LayeredCanvas canvas) {
		this.currentScreen = canvas;
	}

	/** The navigator itself, which focuses items as Display.setCurrentItem does. */
	public DisplayNavigator getScreen() {
		return this;
	}

	/** Gives the input focus to the item's view, on the UI thread. */
	public void setFocus(final Item item) {
		this.display.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view = item.getView();
				if (view != null) {
					view.requestFocus();
				}
			}
		});
	}

	/** A status text shown as the current screen's ticker; null clears it. */
	public void showStatus(Object text) {
		showTicker(text != null ? text.toString() : null);
	}

	public void showTicker(String text) {
		// Screens of type i and a missing screen ignore tickers; null text clears the ticker.
		if (this.currentScreen == null || this.currentScreen instanceof CanvasView) {
			return;
		}
		if (text != null) {
			this.currentScreen.setTicker(new Ticker(text));
		} else {
			this.currentScreen.setTicker(null);
		}
	}

}
