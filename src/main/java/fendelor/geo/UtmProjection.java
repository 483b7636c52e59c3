package fendelor.geo;

/**
 * Map calibrated in UTM: positions are projected into one fixed zone and interpolated between
 * reference points 0 and 2. Parameters "UTM[,zone]"; without a zone the zone of reference point 0
 * is used, and a southern reference point selects the southern hemisphere.
 */
public class UtmProjection extends Projection2 {
	protected int zone;
	protected boolean south;

	public UtmProjection(String[] parts, ReferenceSection[] pReferences) throws Exception {
		super(pReferences);
		if (parts != null && parts.length > 1 && parts[1].trim().length() > 0) {
			zone = Integer.parseInt(parts[1].trim());
		} else {
			zone = reference.offsetX;
		}
		if (zone < 1 || zone > 60) throw new Exception("Invalid UTM zone: " + zone);
		south = reference.points[0].geo.getLatitude() < 0;
		computeBounds();
	}

	@Override
	protected double[] project(double lat, double lon) {
		return UtmFormatter.project(lat, lon, zone);
	}

	@Override
	protected double[] unproject(double x, double y) {
		return UtmFormatter.fromUtm(x, y, zone, south);
	}
}
