package onyx.microedition.lcdui;

import javax.microedition.ui.ah;
import javax.microedition.ui.v;

/**
 * A tab of a menu built from its own screens, such as the layer menu's map, layer, POI and
 * settings tabs.
 */
public class TabItem extends Tab {

	public TabItem(String title, ah icon, v content) {
		super(title, icon, content);
	}
}
