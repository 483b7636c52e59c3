package shared.onyx.microedition.lcdui;

/**
 * Told when the overlay over the current screen is to be shown or hidden.
 */
public interface OverlayListener {
	void setOverlayVisible(boolean visible);
}
