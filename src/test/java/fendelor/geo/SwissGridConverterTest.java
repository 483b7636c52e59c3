package fendelor.geo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Reference values from the rigorous CH1903 projection (datum shift 674.374/15.056/405.346 m,
 * Bessel ellipsoid, oblique Mercator), computed apart from this code; it gives swisstopo's
 * example point 700000/100000.
 */
@RunWith(RobolectricTestRunner.class)
public class SwissGridConverterTest {

	private static void assertGrid(double e, double n, double[] actual) {
		assertEquals(e, actual[0], 1.0);
		assertEquals(n, actual[1], 1.0);
	}

	@Test
	public void swissGridOfKnownPoints() {
		// swisstopo example: 46 02 38.87 N, 8 43 49.79 E is 700000 / 100000
		assertGrid(700000.0, 100000.0, SwissGridConverter.wgsToGrid(46 + 2 / 60d + 38.87 / 3600, 8 + 43 / 60d + 49.79 / 3600));
		assertGrid(683303.888, 247925.617, SwissGridConverter.wgsToGrid(47.3769, 8.5417));

		double[] latLon = SwissGridConverter.gridToWgs(624042.902, 96619.836);
		assertEquals(46.0207, latLon[0], 1e-5);
		assertEquals(7.7491, latLon[1], 1e-5);
	}
}
