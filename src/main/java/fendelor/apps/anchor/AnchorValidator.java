package fendelor.apps.anchor;

import shared.onyx.airspace.AirspaceShape;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ByteData;
import fendelor.apps.common.Grant;
import fendelor.license.LicenseManager;
import fendelor.license.Node;

/**
 * Decides whether a map region may be shown: a license for the region (or the base license)
 * grants it, the running free session grants it for the time left, otherwise it is denied.
 * getMessage tells the last answer to the user.
 */
public class AnchorValidator {

	private final LicenseManager licenses;
	private String message;

	public AnchorValidator(LicenseManager licenses) {
		this.licenses = licenses;
	}

	/**
	 * Forgets the last answer, e.g. after the licenses changed.
	 */
	public void reset() {
		message = null;
	}

	/**
	 * @param sessionRunning whether the free session time is running
	 * @param shape the region at the position; its style is the region's license node
	 * @param level the zoom level or tile index of the view
	 * @param x the position in the view
	 * @param y the position in the view
	 */
	public Grant isValid(boolean sessionRunning, AirspaceShape shape, int level, int x, int y) {
		ByteData region = shape != null ? shape.getStyle() : null;
		if (region instanceof Node && licenses.isAvailable((Node) region)) {
			message = StringTable.b;
			return Grant.GRANTED;
		}
		if (sessionRunning) {
			message = StringTable.L;
			return Grant.GRANTED_TEMP;
		}
		message = StringTable.a;
		return Grant.DENIED;
	}

	/**
	 * The text for the last answer, null before the first.
	 */
	public String getMessage() {
		return message;
	}
}
