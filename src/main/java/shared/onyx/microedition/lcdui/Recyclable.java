package shared.onyx.microedition.lcdui;

import javax.microedition.ui.Image;

/**
 * An image (javax.microedition.ui.Image) whose memory is given back on request.
 */
public interface Recyclable {
	/** Recycles now, or later on the UI thread. */
	void recycle(boolean later);

	/** The image converted for drawing, or null. */
	Image a();
}
