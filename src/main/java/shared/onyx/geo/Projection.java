/*
 * Maps a latitude and longitude to an array of doubles; NONE is a null constant.
 */
package shared.onyx.geo;

public interface Projection {

	public static final Projection NONE = null;

	double[] project(double latitude, double longitude);

}
