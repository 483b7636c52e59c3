package onyx.microedition.lcdui;

import javax.microedition.ui.ah;
import javax.microedition.ui.v;

/**
 * One tab of a TabController: its title (null for an icon only), its icon (null for a title only)
 * and the displayable whose content view the tab shows.
 */
public class Tab {

	private final String title;
	private final ah icon;
	private final v content;

	public Tab(String title, ah icon, v content) {
		this.title = title;
		this.icon = icon;
		this.content = content;
	}

	public String getTitle() {
		return title;
	}

	public ah getIcon() {
		return icon;
	}

	public v getContent() {
		return content;
	}
}
