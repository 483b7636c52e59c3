package onyx.microedition.lcdui;

import javax.microedition.ui.Image;
import javax.microedition.ui.v;

/**
 * One tab of a TabController: its title (null for an icon only), its icon (null for a title only)
 * and the displayable whose content view the tab shows.
 */
public class Tab {

	private final String title;
	private final Image icon;
	private final v content;

	public Tab(String title, Image icon, v content) {
		this.title = title;
		this.icon = icon;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public Image getIcon() {
		return icon;
	}

	public v getContent() {
		return content;
	}
}
