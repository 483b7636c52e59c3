package onyx.core;

import javax.microedition.midlet.MIDlet;

import onyx.platform.AppInitializer;
import shared.onyx.util.ImageSpec;

/**
 * The running app's look for the port's own widgets: the text size and the size of the small
 * image buttons, taken from the platform's sizes when first asked.
 */
public final class ON {

	private static final ON instance = new ON();

	private Style style;

	public static ON app() {
		return instance;
	}

	public synchronized Style getStyle() {
		if (style == null) {
			style = new Style(new Font(MIDlet.dpToPx(javax.microedition.ui.Font.mediumSize)), AppInitializer.getApp().getSizes().smallIcon);
		}
		return style;
	}

	public static final class Style {
		/** The widgets' text. */
		public final Font font;
		/** The small image buttons (the split toggle's arrows). */
		public final ImageSpec buttonSpec;

		Style(Font font, ImageSpec buttonSpec) {
			this.font = font;
			this.buttonSpec = buttonSpec;
		}
	}

	public static final class Font {
		/** The text size in pixels, the medium font's. */
		public final int size;

		Font(int size) {
			this.size = size;
		}
	}
}
