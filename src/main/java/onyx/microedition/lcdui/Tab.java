package onyx.microedition.lcdui;

import javax.microedition.ui.Image;
import javax.microedition.ui.Displayable;

/**
 * One tab of a TabController: its title (null for an icon only), its icon (null for a title only)
 * and the displayable whose content view the tab shows.
 */
public class Tab {

	private final String title;
	private final Image icon;
	private final Displayable content;

	public Tab(String title, Image icon, Displayable content) {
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

	public Displayable getContent() {
		return content;
	}
}
