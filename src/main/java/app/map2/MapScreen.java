package app.map2;

import app.map3.MapListener;
import app.map3.MapView2;
import fendelor.map.atlas.MapDescriptor;
import fendelor.ui.ClickTarget;

/**
 * Adds nothing to MapView2; all three constructor arguments go straight to the superclass.
 */
public class MapScreen extends MapView2 {
	
	public MapScreen(MapListener mapListener, MapDescriptor mapDescr, ClickTarget clickTarget) {
		super(mapListener, mapDescr, clickTarget);
	}	
}
