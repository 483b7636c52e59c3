package shared.onyx.microedition.lcdui;

/**
 * A layer of the layered canvas: layers are kept in order of their z position, lower first.
 */
public interface ScreenCallbacks
{
	int getLayerZPosition();

	/** true while the layer is not to be animated or drawn. */
	boolean isSuspended();
}
