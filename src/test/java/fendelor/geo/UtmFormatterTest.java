package fendelor.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reference values from Karney's Krueger series (6th order) on WGS-84, computed apart from this
 * code; MGRS letters from the standard lettering (AA scheme).
 */
@RunWith(RobolectricTestRunner.class)
public class UtmFormatterTest {

	private static void assertGrid(double e, double n, double[] actual) {
		assertEquals(e, actual[0], 1.0);
		assertEquals(n, actual[1], 1.0);
	}

	@Test
	public void utmOfKnownPoints() {
		assertGrid(381849.182, 5200555.482, UtmFormatter.toUtm(46.9480, 7.4474));
		// southern hemisphere, with the false northing
		assertGrid(334368.634, 6250948.345, UtmFormatter.toUtm(-33.8688, 151.2093));
		// Norway exception area: zone 32 instead of 31 (used in formatUtm)
		assertEquals("32V E 297353" + '\n' + "N 6700648", UtmFormatter.formatUtm(60.3913, 5.3221, '\n'));
		// 3 degrees from the central meridian, as a map projected into a neighbouring zone
		assertGrid(725178.347, 5265063.501, UtmFormatter.project(47.5, 11.99, 32));
	}

	@Test
	public void utmAndMgrsBackToDegrees() {
		double[] latLon = UtmFormatter.fromUtm(334368.634, 6250948.345, 56, true);
		assertEquals(-33.8688, latLon[0], 1e-5);
		assertEquals(151.2093, latLon[1], 1e-5);

		assertEquals("32T LT 81849 00555", UtmFormatter.formatMgrs(46.9480, 7.4474, true, ' '));
		latLon = UtmFormatter.parseMgrs("56HLH3436850948");
		// the reference names the south-west corner of its square metre
		assertEquals(-33.8688, latLon[0], 2e-5);
		assertEquals(151.2093, latLon[1], 2e-5);
	}
}
