package onyx.microedition.lcdui;

import javax.microedition.ui.Image;
import javax.microedition.ui.Displayable;

/**
 * A tab of a menu built from its own screens, such as the layer menu's map, layer, POI and
 * settings tabs.
 */
public class TabItem extends Tab {

	public TabItem(String title, Image icon, Displayable content) {
		super(title, icon, content);
	}
}
