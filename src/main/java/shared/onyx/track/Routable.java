package shared.onyx.track;

import shared.onyx.geo.GpsFix;

/**
 * A position fix that can be shown on the map and routed to.
 */
public interface Routable extends GpsFix {
	/** Is this object visible on the map */
	boolean isVisible();

	/** Is this object currently routeable? */
	boolean isActive();
}
