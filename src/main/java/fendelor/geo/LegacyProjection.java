package fendelor.geo;

import shared.onyx.geo.Coordinate;

/**
 * The older calibration: pixel positions come from the distances to reference points 0 and 1
 * (ReferenceSection.toPixels); the way back from pixels to positions uses the UTM interpolation
 * in the zone of reference point 0. The parameters after "LEGACY" are not used.
 */
public class LegacyProjection extends UtmProjection {

	public LegacyProjection(String[] parts, ReferenceSection[] pReferences) throws Exception {
		super(null, pReferences);
	}

	@Override
	public int[] toPixels(Coordinate pPosition, int[] pTarget) {
		return reference.toPixels(pPosition, pTarget);
	}
}
