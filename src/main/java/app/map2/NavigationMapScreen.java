package app.map2;

import fendelor.apps.common.GameView;
import app.map3.MapLayer2D;
import fendelor.map.atlas.MapAtlas;

public class NavigationMapScreen extends MapLayer2D {	
	
	public NavigationMapScreen(GameView gameView) {
		super(gameView);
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
