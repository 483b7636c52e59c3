package app.map2;

import javax.microedition.ui.Graphics;

import fendelor.apps.common.GameView;
import app.map3.MapLayer2D;
import fendelor.map.atlas.MapAtlas;
import fendelor.ui.ClickTarget;

public class NavigationMapScreen extends MapLayer2D {	
	
	/** The host's overlays (hot-button bars, info pane): drawn over the map, offered touches first. */
	private ClickTarget overlay;

	public NavigationMapScreen(GameView gameView) {
		super(gameView);
	}	

	public void setOverlay(ClickTarget overlay) {
		this.overlay = overlay;
	}

	@Override
	public void paintContent(Graphics graphics) {
		// the map's rotation and zoom are not applied to the overlays
		graphics.save();
		super.paintContent(graphics);
		graphics.restore();
		if (overlay != null) {
			overlay.draw(graphics);
		}
	}

	/** The overlays are laid out on the map's size (the map button sits above its bottom edge). */
	@Override
	public void refresh() {
		super.refresh();
		if (overlay != null) {
			overlay.onHover(getLevelIndex(), getTileCount());
		}
	}

	@Override
	public boolean hitTest(int x, int y) {
		return overlay != null && overlay.onPress(x, y) || super.hitTest(x, y);
	}

	@Override
	public boolean isPointInside(int x, int y) {
		return overlay != null && overlay.onRelease(x, y) || super.isPointInside(x, y);
	}
	
	@Override
	public void start() {
		mapView.run();
	}
	
	@Override
	public boolean isMoving2() {
		// True only while an atlas shows its first map and the width is exactly 2 or 4.
		return (currentMap instanceof MapAtlas && ((MapAtlas)currentMap).getCurrentMapIdx() == 0)
				&& (getWidth() == 4 || getWidth() == 2);
	}
	
	@Override
	public void setLocked(boolean locked) {		
		// With no overlay layer the lock request is ignored.
		if(overlayLayer != null) {
			overlayLayer.refresh(locked);
		}
	}
	
	@Override
	public boolean isReady() {
		return true; // always allow removing
	}
}
