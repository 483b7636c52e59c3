/*
 * Holds a menu's size and the host that MenuScreen attaches its tab display to; only the host can
 * be read back.
 */
package shared.onyx.menu;

import shared.onyx.ui.Attachable;

public class MenuConfig {
	private int width;
	private int height;
	private Attachable host;

	public MenuConfig(int width, int height, Attachable host) {
		this.width = width;
		this.height = height;
		this.host = host;
	}

	public Attachable getHost() {
		return host;
	}

}
